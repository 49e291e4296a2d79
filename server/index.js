// The app's backend on this machine: parse-server on the local PostgreSQL cluster that run.sh
// starts, with the app's media files under /media. Settings come from the environment (run.sh
// sets them; the defaults are the same).
// Logs go to the console only (run.sh sends them to server/parse-server.log), not to ./logs.
process.env.PARSE_SERVER_LOGS_FOLDER = process.env.PARSE_SERVER_LOGS_FOLDER || 'null';
const path = require('path');
const express = require('express');
const { ParseServer } = require('parse-server');

const port = Number(process.env.PARSE_PORT || 1337);
const serverURL = `http://127.0.0.1:${port}/parse`;

const server = new ParseServer({
  databaseURI: process.env.DATABASE_URI || 'postgres://parse@127.0.0.1:5433/parse',
  appId: process.env.PARSE_APP_ID || 'voa-local',
  masterKey: process.env.PARSE_MASTER_KEY || 'voa-local-master',
  serverURL,
  cloud: path.join(__dirname, 'cloud.js'),
  // The app reads another user's "owner.name" on shared collections, so users are readable.
  enforcePrivateUsers: false,
  auth: {
    firebase: {
      module: path.join(__dirname, '..', 'stubs', 'parse-auth', 'firebase.js'),
      options: { secret: process.env.PARSE_AUTH_SECRET || 'voa-local-auth-secret' },
    },
  },
});

async function main() {
  await server.start();
  const app = express();
  app.use('/media', express.static(path.join(__dirname, 'media')));
  app.use('/parse', server.app);
  app.listen(port, '127.0.0.1', () => console.log(`parse-server listening on ${serverURL}`));
}

main().catch((e) => {
  console.error(e);
  process.exit(1);
});
