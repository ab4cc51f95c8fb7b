// Stand-in for the app's Parse backend: the npm parse-server (appId "pulse") on a private PostgreSQL cluster, with the
// app's cloud code (cloud/main.js) and the read-only content from seed.json. Started by start.sh, which passes
// PARSE_DATA_DIR (where the cluster's socket and the uploaded files live).
const fs = require('fs');
const path = require('path');
const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');
const config = require('./config.json');

const dataDir = process.env.PARSE_DATA_DIR || '/tmp/pulse-parse';
const databaseURI = `postgres://postgres@127.0.0.1:${config.pgPort}/${config.database}`;

async function loadSeed() {
  // Idempotent: each seeded object has a fixed objectId and is created only when missing, readable by all and written
  // by none. A {"__type": "File", "name": n} value is a tiny placeholder from seed-files/, uploaded when first needed.
  const seed = require('./seed.json');
  const headers = {
    'X-Parse-Application-Id': config.appId,
    'X-Parse-Master-Key': config.masterKey,
    'Content-Type': 'application/json',
  };
  // Columns the app queries on before any save of its own writes them (parse-server on PostgreSQL answers a condition
  // on a missing column with no rows): created when missing, with the types the app writes.
  const schema = { PracticeTrackingSession: { user: { type: 'Pointer', targetClass: '_User' }, startDate: { type: 'Date' },
    endDate: { type: 'Date' }, lastKnownActivityAt: { type: 'Date' }, isDeleted: { type: 'Boolean' },
    instrumentForUser: { type: 'Pointer', targetClass: 'InstrumentForUser' } } };
  for (const [className, fields] of Object.entries(schema)) {
    const res = await fetch(`${config.serverURL}/schemas/${className}`, { headers });
    const have = res.ok ? (await res.json()).fields : null;
    const missing = Object.fromEntries(Object.entries(fields).filter(([name]) => !have || !have[name]));
    if (!Object.keys(missing).length) continue;
    const saved = await fetch(`${config.serverURL}/schemas/${className}`, {
      method: have ? 'PUT' : 'POST', headers, body: JSON.stringify({ className, fields: missing }),
    });
    if (!saved.ok) throw new Error(`schema ${className}: ${await saved.text()}`);
    console.log(`schema: ${className} +${Object.keys(missing).join(', ')}`);
  }
  const uploaded = {};
  async function upload(name) {
    if (!uploaded[name]) {
      const type = name.endsWith('.png') ? 'image/png' : 'application/zip';
      const res = await fetch(`${config.serverURL}/files/${name}`, {
        method: 'POST', headers: { ...headers, 'Content-Type': type },
        body: fs.readFileSync(path.join(__dirname, 'seed-files', name)),
      });
      if (!res.ok) throw new Error(`seed file ${name}: ${await res.text()}`);
      uploaded[name] = { __type: 'File', ...(await res.json()) };
    }
    return uploaded[name];
  }
  for (const [className, items] of Object.entries(seed)) {
    const where = encodeURIComponent(JSON.stringify({ objectId: { $in: items.map(i => i.objectId) } }));
    const res = await fetch(`${config.serverURL}/classes/${className}?where=${where}&keys=objectId&limit=1000`, { headers });
    const have = new Set((await res.json()).results.map(r => r.objectId));
    const missing = items.filter(i => !have.has(i.objectId));
    for (const item of missing) {
      const body = { ACL: { '*': { read: true } }, ...item };
      for (const [key, value] of Object.entries(body)) {
        if (value && value.__type === 'File') body[key] = await upload(value.name);
      }
      const created = await fetch(`${config.serverURL}/classes/${className}`, {
        method: 'POST', headers, body: JSON.stringify(body),
      });
      if (!created.ok) throw new Error(`seed ${className}/${item.objectId}: ${await created.text()}`);
    }
    if (missing.length) console.log(`seed: ${className} +${missing.length}`);
  }
}

async function main() {
  const server = new ParseServer({
    appId: config.appId,
    masterKey: config.masterKey,
    serverURL: config.serverURL,
    databaseURI,
    cloud: path.join(__dirname, 'cloud', 'main.js'),
    filesAdapter: new FSFilesAdapter(), // files/ under PARSE_DATA_DIR, start.sh's working directory
    // The app creates its classes from the client and the seed keeps fixed ids; logs go to PARSE_DATA_DIR.
    allowClientClassCreation: true,
    allowCustomObjectId: true,
    // Accounts are readable by all: the login and forgot-password screens look the account up by email, signed out
    // (UserLoginFragment, UserForgotPasswordFragment; cloud/main.js answers that lookup). The app reads no other
    // user's fields, so of another's account these stay hidden, with the email (parse-server's default); the owner
    // reads all its own fields (protectedFieldsOwnerExempt, the default).
    protectedFields: { _User: { '*': ['username', 'confirmationToken', 'completeName', 'birthday', 'gender', 'country',
      'locale', 'timeZone', 'imageFile', 'instrument', 'customInstrument', 'musicStyle', 'customMusicStyle',
      'musicGroup', 'musicTeacher', 'levelOfExpertise', 'newsletterSignup'] } },
    enforcePrivateUsers: false,
    // The password-reset mail (requestPasswordReset, UserPasswordFragment) goes to the log, as resendVerificationEmail's
    // does; its link is parse-server's own reset page. An email of no account is refused (OBJECT_NOT_FOUND), as the app
    // expects (UserForgotPasswordFragment).
    appName: 'Pulse',
    publicServerURL: config.serverURL,
    emailAdapter: { sendMail: ({ to, subject, text }) => console.log(`mail to <${to}>: ${subject}: ${text}`) },
    passwordPolicy: { resetPasswordSuccessOnInvalidEmail: false },
    logsFolder: path.join(dataDir, "logs"),
  });
  await server.start();
  const app = express();
  app.use(config.mountPath, server.app);
  // The link of the verification mail that resendVerificationEmail writes to the log.
  app.get('/verify-email', async (req, res) => {
    const ok = await require('./cloud/main.js').confirmEmail(String(req.query.token || ''));
    res.status(ok ? 200 : 404).send(ok ? 'Email confirmed.' : 'Unknown or used link.');
  });
  await new Promise(resolve => app.listen(config.port, config.host, resolve));
  await loadSeed();
  console.log(`parse-server ${config.appId} on ${config.serverURL}`);
}

main().catch(e => { console.error(e); process.exit(1); });
