// Loads seed.json into the local Parse server through its REST API with the master key, once:
// it does nothing when the server already holds Article rows.
//   "schemas": classes (and fields) created before the rows, as the /schemas API takes them.
//   "_User": users signed up through the "firebase" auth stand-in with authData.id = authId;
//            "#" names the user for references; the other fields are set on the user.
//   other keys: rows of that class, in order. A string "@Class#key" is a pointer to the row of
//            Class whose "#" (Article: article_id, Video: video_id) is key; under "uid" it is
//            that row's objectId. An ISO date string ("2025-05-01T14:00:00.000Z") is a Date.
const fs = require('fs');
const path = require('path');
const { tokenFor } = require('../stubs/parse-auth/firebase.js');

const serverURL = process.env.PARSE_SERVER_URL || 'http://127.0.0.1:1337/parse';
const headers = {
  'X-Parse-Application-Id': process.env.PARSE_APP_ID || 'voa-local',
  'X-Parse-Master-Key': process.env.PARSE_MASTER_KEY || 'voa-local-master',
  'Content-Type': 'application/json',
};
const secret = process.env.PARSE_AUTH_SECRET || 'voa-local-auth-secret';
const ISO_DATE = /^\d{4}-\d\d-\d\dT\d\d:\d\d:\d\d(\.\d+)?Z$/;
const REF = /^@(\w+)#(.+)$/;

async function call(method, route, body) {
  const res = await fetch(serverURL + route, { method, headers, body: body && JSON.stringify(body) });
  const json = await res.json();
  if (!res.ok) throw new Error(`${method} ${route}: ${res.status} ${JSON.stringify(json)}`);
  return json;
}

const ids = {};

function resolve(value, field) {
  if (Array.isArray(value)) return value.map((v) => resolve(v));
  if (typeof value !== 'string') return value;
  if (ISO_DATE.test(value)) return { __type: 'Date', iso: value };
  const ref = REF.exec(value);
  if (!ref) return value;
  const objectId = ids[`${ref[1]}#${ref[2]}`];
  if (!objectId) throw new Error(`unknown reference ${value}`);
  return field === 'uid' ? objectId : { __type: 'Pointer', className: ref[1], objectId };
}

function fields(row) {
  const out = {};
  for (const [k, v] of Object.entries(row)) if (k !== '#' && k !== 'authId') out[k] = resolve(v, k);
  return out;
}

async function main() {
  const seed = JSON.parse(fs.readFileSync(path.join(__dirname, 'seed.json'), 'utf8'));
  // (not count: with the master key and no condition, PostgreSQL's count is an estimate)
  if ((await call('GET', '/classes/Article?limit=1&keys=objectId')).results.length) {
    console.log('seed: Article rows already there, nothing loaded');
    return;
  }
  const existing = {};
  for (const s of (await call('GET', '/schemas')).results) existing[s.className] = s.fields;
  for (const schema of seed.schemas) {
    const have = existing[schema.className];
    if (!have) {
      await call('POST', `/schemas/${schema.className}`, schema);
      continue;
    }
    const missing = Object.fromEntries(Object.entries(schema.fields).filter(([f]) => !(f in have)));
    if (Object.keys(missing).length) {
      await call('PUT', `/schemas/${schema.className}`, { className: schema.className, fields: missing });
    }
  }
  for (const [className, rows] of Object.entries(seed)) {
    if (className === 'schemas') continue;
    for (const row of rows) {
      let objectId;
      if (className === '_User') {
        const authData = { firebase: { id: row.authId, access_token: tokenFor(row.authId, secret) } };
        objectId = (await call('POST', '/users', { authData })).objectId;
        await call('PUT', `/users/${objectId}`, fields(row));
      } else {
        objectId = (await call('POST', `/classes/${className}`, fields(row))).objectId;
      }
      const key = row['#'] ?? row.article_id ?? row.video_id;
      if (key !== undefined) ids[`${className}#${key}`] = objectId;
    }
    console.log(`seed: ${rows.length} ${className}`);
  }
}

main().catch((e) => {
  console.error(e.message || e);
  process.exit(1);
});
