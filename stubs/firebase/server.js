// Stand-in for the Firebase realtime database and its legacy password-login server, which can't be
// had here. The database work is npm's firebase-server; this file adds the login path
// (GET /v2/<ns>/auth/password) and serves both over TLS on port 443 under the real host names,
// which the hosts file beside it points at this machine. Users and seed cards are users.json and
// cards.json; the TLS files are made by android-build.sh into target/firebase.
const fs = require('fs');
const https = require('https');
const crypto = require('crypto');
const jwt = require('jwt-simple');
const FirebaseServer = require('firebase-server');

const host = 'nova-redeem.firebaseio.com';
const secret = crypto.randomBytes(32).toString('hex');
const users = require('./users.json');
const tls = __dirname + '/../../target/firebase/';

function login(email, password) {
  const index = users.findIndex((user) => user.email === email);
  if (index < 0) {
    return { error: { code: 'INVALID_USER', message: 'The specified user does not exist.' } };
  }
  if (users[index].password !== password) {
    return { error: { code: 'INVALID_PASSWORD', message: 'The specified password is incorrect.' } };
  }
  const uid = 'simplelogin:' + (index + 1);
  const claims = { v: 0, iat: Math.floor(Date.now() / 1000), d: { uid: uid, provider: 'password' } };
  return { token: jwt.encode(claims, secret), uid: uid, provider: 'password', password: { email: email } };
}

const server = https.createServer({ key: fs.readFileSync(tls + 'server.key'), cert: fs.readFileSync(tls + 'server.crt') },
  (request, response) => {
    const url = new URL(request.url, 'https://auth.firebase.com');
    if (!url.pathname.endsWith('/auth/password')) {
      response.writeHead(404);
      return response.end();
    }
    response.writeHead(200, { 'Content-Type': 'application/json' });
    response.end(JSON.stringify(login(url.searchParams.get('email'), url.searchParams.get('password'))));
  });

server.listen(443, () => {
  const database = new FirebaseServer({ server: server }, host, require('./cards.json'));
  database.setAuthSecret(secret);
  console.log('Firebase stand-in listening on https://' + host + ' and https://auth.firebase.com');
});
