Parse.Cloud.define("ping", () => "pong"); module.exports = { confirmEmail: async () => false };
