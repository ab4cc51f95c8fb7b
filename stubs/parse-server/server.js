// Stand-in for the app's Parse backend: the npm parse-server (appId "pulse") on a private PostgreSQL cluster, with the
// app's cloud code (cloud/main.js) and the read-only content from seed.json. Started by start.sh, which passes
// PARSE_DATA_DIR (where the cluster's socket and the uploaded files live).
const path = require('path');
const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');
const config = require('./config.json');

const dataDir = process.env.PARSE_DATA_DIR || '/tmp/pulse-parse';
const databaseURI = `postgres://postgres@127.0.0.1:${config.pgPort}/${config.database}`;

async function loadSeed(server) {
  // Idempotent: each seeded object has a fixed objectId and is created only when missing.
  const seed = require('./seed.json');
  const headers = {
    'X-Parse-Application-Id': config.appId,
    'X-Parse-Master-Key': config.masterKey,
    'Content-Type': 'application/json',
  };
  for (const [className, items] of Object.entries(seed)) {
    const where = encodeURIComponent(JSON.stringify({ objectId: { $in: items.map(i => i.objectId) } }));
    const res = await fetch(`${config.serverURL}/classes/${className}?where=${where}&keys=objectId&limit=1000`, { headers });
    const have = new Set((await res.json()).results.map(r => r.objectId));
    const missing = items.filter(i => !have.has(i.objectId));
    for (const item of missing) {
      const created = await fetch(`${config.serverURL}/classes/${className}`, {
        method: 'POST', headers, body: JSON.stringify(item),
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
  await loadSeed(server);
  console.log(`parse-server ${config.appId} on ${config.serverURL}`);
}

main().catch(e => { console.error(e); process.exit(1); });
