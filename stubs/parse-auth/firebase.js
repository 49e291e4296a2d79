// Stand-in for the Firebase auth check of the app's Parse server: the local server
// (server/index.js) loads it as the "firebase" auth adapter, so that the app's
// ParseUser.logInWithInBackground("firebase", {id, access_token}) signs in against it.
// It accepts the tokens that the app's sign-in stand-in issues, not Firebase ID tokens:
//   access_token = "local:" + uid + ":" + hex(HMAC-SHA256(secret, uid))
// where uid is authData.id and secret is the server's PARSE_AUTH_SECRET
// (see server/README-server.txt).
const crypto = require('crypto');

function tokenFor(uid, secret) {
  return 'local:' + uid + ':' + crypto.createHmac('sha256', secret).update(uid).digest('hex');
}

module.exports = function (options) {
  const secret = options && options.secret;
  return {
    validateAppId() {
      return Promise.resolve();
    },
    validateAuthData(authData) {
      const uid = authData && authData.id;
      const token = authData && authData.access_token;
      if (!secret || typeof uid !== 'string' || !uid || typeof token !== 'string') {
        return Promise.reject(new Error('firebase auth: id and access_token are required'));
      }
      const expected = Buffer.from(tokenFor(uid, secret));
      const given = Buffer.from(token);
      if (given.length !== expected.length || !crypto.timingSafeEqual(given, expected)) {
        return Promise.reject(new Error('firebase auth: invalid access_token for this id'));
      }
      return Promise.resolve();
    },
  };
};
module.exports.tokenFor = tokenFor;
