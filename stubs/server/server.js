'use strict';
// Local stand-in for the app's backend, for tests and development. One process serves:
//  /parse    Parse Server on PostgreSQL (cloud functions updateLastActivity, updatePaypalEmail;
//            password-reset mails are recorded as "Mail" objects),
//  /api      the REST API declared by src/main/java/com/priratix/network/PriratixAPI.java,
//  /twitter  the OAuth 1.0a and REST routes twitter4j is pointed at by twitter4j.properties.
// Every answer is computed from the Parse data; seed.json is loaded into an empty database.
//
// Bearer tokens: once signed in, the app sends "authorization: Bearer <Auth0 token>" on every API
// call; only the session route ties it to a Parse user. POST /api/session (non-empty bearer
// required) records the bearer on the device's user (_User.apiToken); routes that need a user
// look it up by that token, and a missing or unknown bearer gets 401.
const crypto = require('crypto');
const path = require('path');
const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');
const Parse = require('parse/node');

const PORT = Number(process.env.PORT || 1337);
const BASE = `http://127.0.0.1:${PORT}`;
// Same values as src/main/res/values/settings.xml and the app's code.
const APP_ID = 'stub-app', CLIENT_KEY = 'stub-client-key', MASTER_KEY = 'stub-master-key';
const HMAC_SECRET = 'YOUR_HMAC_SECRET'; // PriratixApiClient.signRequest
const TWITTER = { key: 'YOUR_TWITTER_CONSUMER_KEY', secret: 'YOUR_TWITTER_CONSUMER_SECRET' }; // TwitterManager
const USE_MASTER_KEY = { useMasterKey: true };

const fail = (status, message) => Object.assign(new Error(message), { status });
const route = fn => (req, res, next) => Promise.resolve(fn(req, res)).catch(next);
const hmac = (alg, key, text, enc) => crypto.createHmac(alg, key).update(text).digest(enc);
const num = v => (v === undefined || v === null || v === '' || isNaN(v) ? null : Number(v));
const round = v => Math.round(v * 1e6) / 1e6;
const defined = o => Object.fromEntries(Object.entries(o).filter(([, v]) => v !== undefined));
const query = (cls, fn) => { const q = new Parse.Query(cls); if (fn) fn(q); return q; };

// ---------------------------------------------------------------- Parse

function cloud(P) {
  const needUser = user => { if (!user) throw new P.Error(P.Error.INVALID_SESSION_TOKEN, 'Not signed in'); };
  // The session route makes users without an email, and the profile screen sends its empty email
  // field back: kept as "", it would clash with the next such user's (emails are unique).
  P.Cloud.beforeSave(P.User, ({ object }) => { if (object.get('email') === '') object.unset('email'); });
  P.Cloud.define('updateLastActivity', async ({ user }) => {
    needUser(user);
    await user.save({ lastActivity: new Date() }, USE_MASTER_KEY);
    return { lastActivity: user.get('lastActivity') };
  });
  P.Cloud.define('updatePaypalEmail', async ({ user, params }) => {
    needUser(user);
    const email = String(params.email || '').trim();
    if (!/^[^@\s]+@[^@\s]+\.[^@\s]+$/.test(email)) throw new P.Error(P.Error.INVALID_EMAIL_ADDRESS, 'Invalid email address');
    if (await query(P.User, q => q.equalTo('payPalEmail', email).notEqualTo('objectId', user.id)).count(USE_MASTER_KEY))
      throw new P.Error(P.Error.EMAIL_TAKEN, 'This PayPal email is already in use');
    await user.save({ payPalEmail: email }, USE_MASTER_KEY);
    return email;
  });
}

const parseServer = new ParseServer({
  databaseURI: process.env.DATABASE_URI || 'postgres://postgres@127.0.0.1:54329/stub',
  appId: APP_ID, clientKey: CLIENT_KEY, masterKey: MASTER_KEY,
  serverURL: `${BASE}/parse`, publicServerURL: `${BASE}/parse`, appName: 'Stub',
  allowClientClassCreation: true, // the app creates CampaignResponse and photo attachments
  enforcePrivateUsers: false, // the app counts users by payPalEmail
  protectedFields: { _User: { '*': ['email', 'apiToken'] } },
  filesAdapter: new FSFilesAdapter(), // files under ./files of the working directory
  emailAdapter: { sendMail: m => new Parse.Object('Mail').save({ to: m.to, subject: m.subject, text: m.text }, USE_MASTER_KEY) },
  cloud, encodeParseObjectInCloudFunction: true, enableInsecureAuthAdapters: false,
});

// ---------------------------------------------------------------- API helpers

const bearerOf = req => ((/^Bearer\s+(.+)$/i.exec(req.get('authorization') || '') || [])[1] || '').trim();

async function userOf(req, required = true) {
  const token = bearerOf(req);
  const user = token ? await query(Parse.User, q => q.equalTo('apiToken', token)).first(USE_MASTER_KEY) : null;
  if (!user && required) throw fail(401, 'Please sign in again.');
  return user;
}

const config = async () => (await Parse.Config.get(USE_MASTER_KEY)).attributes;

// ISO 8601 without milliseconds: the form the app's Gson (2.3) parses into a Date.
const iso = d => (d instanceof Date ? d.toISOString().replace(/\.\d+Z$/, 'Z') : d || null);

function questionJson(q) {
  const a = q.attributes, dep = a.dependency;
  return {
    questionId: q.id, type: q.className, currency: a.currency, question: a.prompt,
    photo: a.photo && a.photo.url, singleChoice: !a.choiceOneOrMore,
    possibleAnswers: a.possibleAnswers ? `[${a.possibleAnswers.join(', ')}]` : null,
    socialContent: a.content, socialType: a.type, choiceACaption: a.choiceACaption, choiceBCaption: a.choiceBCaption,
    choiceA: a.choiceA, choiceB: a.choiceB,
    dependencyQuestionID: dep && dep.previousQuestionId, dependencyAppropriateAnswers: dep && dep.appropriateValues,
  };
}

// A task is a CampaignLocation with its Campaign (BaseTask's Gson field names).
function taskJson(loc) {
  const c = loc.get('campaign'), g = loc.get('coordinates'), questions = (c.get('questions') || []).map(questionJson);
  const photos = questions.filter(q => q.type === 'PhotoQuestion').length;
  return {
    parseId: loc.id, campaignParseId: c.id, storeName: loc.get('locationName'), address: loc.get('address'),
    city: loc.get('cityAddress'), latitude: g ? g.latitude : 0, longitude: g ? g.longitude : 0,
    business: c.get('businessName'), product: c.get('productName'), type: c.get('auditType'), auditType: c.get('auditType'),
    tagLine: c.get('tagLine'), description: c.get('summary'), reward: c.get('rewardAmount'),
    businessLogo: (c.get('businessIcon') || {}).url, bannerImageUrl: c.get('bannerImageUrl'),
    examplePhotosUrl: c.get('examplePhotosUrl'), examplePhotos: c.get('examplePhotos'),
    expiresAt: iso(c.get('expiresAt')), dailyPoll: !!c.get('dailyPoll'), quickTask: !!c.get('isQuickTask'),
    bonusVideoRequired: !!c.get('bonusVideoRequired'), questions,
    photoQuestionCount: photos, otherQuestionCount: questions.length - photos, socialQuestionCount: 0,
  };
}

// Live tasks (not expired), minus those the signed-in user already answered.
async function tasks(req, withLocation) {
  const user = await userOf(req, false);
  const locs = await query('CampaignLocation', q => {
    q.include('campaign').include('campaign.questions').ascending('createdAt').limit(1000); // oldest first: the last poll kept is the newest
    withLocation ? q.exists('coordinates') : q.doesNotExist('coordinates');
  }).find(USE_MASTER_KEY);
  const done = new Set(user ? (await query('CampaignResponse', q => q.equalTo('creator', user).limit(10000)).find(USE_MASTER_KEY))
    .map(r => r.get('location') && r.get('location').id) : []);
  const now = Date.now();
  return locs.filter(l => l.get('campaign') && !done.has(l.id) &&
    !(l.get('campaign').get('expiresAt') && l.get('campaign').get('expiresAt').getTime() < now));
}

function miles(lat1, lng1, lat2, lng2) {
  const r = Math.PI / 180, a = Math.sin((lat2 - lat1) * r / 2) ** 2 +
    Math.cos(lat1 * r) * Math.cos(lat2 * r) * Math.sin((lng2 - lng1) * r / 2) ** 2;
  return 3958.8 * 2 * Math.asin(Math.sqrt(a));
}

// ---------------------------------------------------------------- API routes

const api = express.Router();
api.use(express.json({ strict: false }), express.urlencoded({ extended: false }));

api.get('/health', (req, res) => res.status(req.app.locals.ready ? 200 : 503).json({ response: { ready: !!req.app.locals.ready } }));

// Gets or creates the Parse user of this device and answers a session token for it.
api.post('/session', route(async (req, res) => {
  const bearer = bearerOf(req), deviceId = String(req.body.device_id || req.query.device_id || '');
  if (!bearer) throw fail(401, 'Please sign in.');
  if (!deviceId) throw fail(400, 'device_id is required');
  const password = hmac('sha256', MASTER_KEY, deviceId, 'hex');
  const logIn = () => Parse.User.logIn(deviceId, password);
  const user = await logIn().catch(async e => {
    if (e.code !== Parse.Error.OBJECT_NOT_FOUND) throw e;
    const bonus = num((await config()).signupBonus) || 0;
    await new Parse.User().signUp({
      username: deviceId, password, rewardsBalance: bonus, rewardsEarned: bonus, rewardsPending: 0,
      referralBonusEarned: 0, numAccepted: 0,
      referralCode: crypto.randomBytes(4).toString('hex').toUpperCase(),
    });
    return logIn();
  });
  for (const other of await query(Parse.User, q => q.equalTo('apiToken', bearer)).find(USE_MASTER_KEY))
    if (other.id !== user.id) { other.unset('apiToken'); await other.save(null, USE_MASTER_KEY); }
  const sessionToken = user.getSessionToken();
  await user.save({ apiToken: bearer }, USE_MASTER_KEY);
  res.json({ response: { session_token: sessionToken } });
}));

api.get('/config', route(async (req, res) => {
  const { minVersionCode, videoViewReward, maxDailyVideoViews, paybackWaitSeconds, ...fields } = await config();
  const min = (minVersionCode || {})[req.query.platform] || 0;
  res.json({ response: { ...fields, shouldForceUpgrade: parseInt(req.query.version, 10) < min } });
}));

api.get('/tasks/play', route(async (req, res) => res.json((await tasks(req, false)).map(taskJson))));

api.get('/tasks/work', route(async (req, res) => {
  const lat = num(req.query.lat), lng = num(req.query.lng), max = num(req.query.distance);
  const country = req.query.country;
  let list = (await tasks(req, true)).filter(l => !country || !l.get('country') || l.get('country') === country)
    .map(l => ({ l, d: lat === null || lng === null ? 0 : miles(lat, lng, l.get('coordinates').latitude, l.get('coordinates').longitude) }));
  if (lat !== null && lng !== null && max !== null) list = list.filter(x => x.d <= max);
  res.json(list.sort((a, b) => a.d - b.d).map(x => taskJson(x.l)));
}));

api.get('/tasks/offerwall', route(async (req, res) => {
  const walls = await query('Offerwall', q => q.equalTo('enabled', true).ascending('order')).find(USE_MASTER_KEY);
  res.json(walls.map(w => ({ parseId: w.id, offerwallName: w.get('name'), reward: w.get('rewardAmount') })));
}));

// Vote counts of a daily poll, one per possible answer of its first question, in their order.
api.get('/tasks/:id/poll_results', route(async (req, res) => {
  const loc = await query('CampaignLocation', q => q.include('campaign').include('campaign.questions')).get(req.params.id, USE_MASTER_KEY)
    .catch(() => { throw fail(404, 'Task not found'); });
  const campaign = loc.get('campaign'), question = (campaign.get('questions') || [])[0];
  if (!campaign.get('dailyPoll') || !question) throw fail(400, 'This task is not a poll');
  const counts = new Map((question.get('possibleAnswers') || []).map(a => [a.trim(), 0]));
  for (const r of await query('CampaignResponse', q => q.equalTo('campaign', campaign).limit(100000)).find(USE_MASTER_KEY)) {
    const answer = (r.get('answers') || []).find(a => a && a.question && (a.question.id || a.question.objectId) === question.id);
    for (const choice of String((answer && answer.answer) || '').split(','))
      if (counts.has(choice.trim())) counts.set(choice.trim(), counts.get(choice.trim()) + 1);
  }
  res.json({ response: [...counts].map(([answer, count]) => ({ answer, count })) });
}));

const watchFields = ['bannerImageUrl', 'offerwall_name', 'header', 'subheader', 'playlist_ids', 'max_video_limit'];
api.get('/watch/tasks', route(async (req, res) => res.json((await query('WatchTask', q => q.ascending('order')).find(USE_MASTER_KEY))
  .map(w => Object.fromEntries(watchFields.map(f => [f, w.get(f)]))))));

api.get('/gifs/trending', route(async (req, res) =>
  res.json((await query('Gif', q => q.ascending('order')).find(USE_MASTER_KEY)).map(g => ({ url: g.get('url') })))));

// Credits the user for a watched video; the client signs "POST/watch/view/end<timestamp>".
api.post('/watch/view/end', route(async (req, res) => {
  const user = await userOf(req);
  const { placement, video_id, mac_address, wifi_ssid, timestamp, signature } = req.query;
  const expected = hmac('sha256', HMAC_SECRET, 'POST/watch/view/end' + timestamp, 'base64');
  if (!timestamp || String(signature || '').trim() !== expected) throw fail(403, 'Invalid signature');
  const c = await config();
  const since = new Date(); since.setHours(0, 0, 0, 0);
  const today = await query('VideoView', q => q.equalTo('user', user).greaterThanOrEqualTo('createdAt', since)).count(USE_MASTER_KEY);
  if (today >= (c.maxDailyVideoViews || Infinity)) return res.status(204).end(); // nothing credited
  const reward = num(c.videoViewReward) || 0;
  await new Parse.Object('VideoView').save(defined({ user, placement, videoId: video_id, macAddress: mac_address,
    wifiSsid: wifi_ssid, timestamp: Number(timestamp), reward }), USE_MASTER_KEY);
  user.increment('rewardsBalance', reward); user.increment('rewardsEarned', reward);
  await user.save(null, USE_MASTER_KEY);
  res.json({ response: { waitTime: c.paybackWaitSeconds, gifPlayTime: c.gifPlaySeconds,
    text: `Well done! ${Math.round(reward * 1000)} acorns earned.` } });
}));

api.post('/withdraw', route(async (req, res) => {
  const user = await userOf(req);
  const amount = num(req.query.amount), min = num((await config()).minWithdrawalAmount) || 0;
  const account = String(req.query.account || user.get('payPalEmail') || '').trim();
  const balance = user.get('rewardsBalance') || 0;
  if (!(amount > 0)) throw fail(400, 'Please choose an amount.');
  if (amount < min) throw fail(400, `The minimum withdrawal is $${min.toFixed(2)}.`);
  if (amount > balance + 1e-9) throw fail(400, `Your balance of $${balance.toFixed(2)} is too low for this withdrawal.`);
  if (!account) throw fail(400, 'Please add your PayPal email first.');
  const lat = num(req.query.lat), lng = num(req.query.lng);
  const w = await new Parse.Object('Withdrawal').save({ user, amount, paymentType: 'paypal', paymentAccountEmail: account,
    submittedDate: new Date(), daysToPay: 7,
    ...(lat !== null && lng !== null ? { location: new Parse.GeoPoint(lat, lng) } : {}) }, USE_MASTER_KEY);
  await user.save({ rewardsBalance: round(balance - amount) }, USE_MASTER_KEY);
  res.json({ response: { title: 'Withdrawal requested',
    message: `$${amount.toFixed(2)} will be sent to ${account} within ${w.get('daysToPay')} days. ` +
      `Your new balance is $${user.get('rewardsBalance').toFixed(2)}.` } });
}));

api.get('/withdrawals', route(async (req, res) => {
  const user = await userOf(req);
  const list = await query('Withdrawal', q => q.equalTo('user', user).descending('submittedDate')
    .skip(Math.max(0, parseInt(req.query.offset, 10) || 0)).limit(Math.max(1, parseInt(req.query.limit, 10) || 20))).find(USE_MASTER_KEY);
  res.json(list.map(w => {
    const due = w.get('submittedDate').getTime() + w.get('daysToPay') * 864e5;
    return { objectId: w.id, amount: w.get('amount'), paymentType: w.get('paymentType'),
      paymentAccountEmail: w.get('paymentAccountEmail'), submittedDate: iso(w.get('submittedDate')),
      processedDate: iso(w.get('processedDate')), erroredDate: iso(w.get('erroredDate')), errorReason: w.get('errorReason') || null,
      daysUntilPaid: Math.max(0, Math.ceil((due - Date.now()) / 864e5)) };
  }));
}));

// Offers of one network for the platform ("all" fits any) and placement (none fits any). With no
// platform in the query, it is the one the app names in its X-Platform header ("android:<version>").
const offers = network => route(async (req, res) => {
  const { placement } = req.query, platform = req.query.platform || (req.get('X-Platform') || '').split(':')[0];
  const list = (await query('Offer', q => q.equalTo('network', network).ascending('order')).find(USE_MASTER_KEY))
    .filter(o => (!platform || [platform, 'all'].includes(o.get('platform'))) && (!placement || !o.get('placement') || o.get('placement') === placement));
  res.json({ response: list.map(o => ({ name: o.get('name'), detail: o.get('detail'), iconURL: o.get('iconURL'),
    targetURL: o.get('targetURL'), payout: o.get('payout') })) });
});
api.get('/offers/clicksmob', offers('clicksmob'));
api.get('/offers/cactusmedia', offers('cactusmedia'));

const record = cls => route(async (req, res) => {
  const user = await userOf(req, false);
  const o = await new Parse.Object(cls).save({ data: req.body, ...(user ? { user } : {}) }, USE_MASTER_KEY);
  res.json({ response: { objectId: o.id } });
});
api.post('/device/fingerprint', record('DeviceFingerprint'));
api.post('/device/network_metrics', record('DeviceNetworkMetrics'));

api.use((req, res) => res.status(404).json({ error: { message: `No route ${req.method} ${req.path}` } }));
// eslint-disable-next-line no-unused-vars
api.use((e, req, res, next) => {
  if (!e.status) console.error(e);
  res.status(e.status || (e.code === Parse.Error.OBJECT_NOT_FOUND ? 404 : 500))
    .json({ error: { message: typeof e.message === 'string' ? e.message : 'Something went wrong.' } });
});

// ---------------------------------------------------------------- Twitter (OAuth 1.0a)

const twitter = express.Router();
const enc = s => encodeURIComponent(s).replace(/[!'()*]/g, c => '%' + c.charCodeAt(0).toString(16).toUpperCase());

// Checks the HMAC-SHA1 OAuth signature; answers the Authorization header's oauth_* fields.
async function oauth(req, bodyParams) {
  const header = req.get('authorization') || '', auth = {};
  for (const m of header.matchAll(/(\w+)="([^"]*)"/g)) auth[m[1]] = decodeURIComponent(m[2]);
  if (auth.oauth_consumer_key !== TWITTER.key) throw fail(401, 'Invalid consumer key');
  const token = auth.oauth_token ? await query('TwitterToken', q => q.equalTo('token', auth.oauth_token)).first(USE_MASTER_KEY) : null;
  if (auth.oauth_token && !token) throw fail(401, 'Invalid or expired token');
  const params = { ...req.query, ...bodyParams, ...auth }; delete params.oauth_signature; delete params.realm;
  const norm = Object.keys(params).map(k => [enc(k), enc(params[k])]).sort((a, b) => (a[0] + '=' + a[1] < b[0] + '=' + b[1] ? -1 : 1))
    .map(p => p.join('=')).join('&');
  const url = `${req.protocol}://${req.get('host')}${req.baseUrl}${req.path}`;
  const base = [req.method, enc(url), enc(norm)].join('&');
  const key = enc(TWITTER.secret) + '&' + enc(token ? token.get('secret') : '');
  if (hmac('sha1', key, base, 'base64') !== auth.oauth_signature) throw fail(401, 'Could not authenticate you');
  return { auth, token };
}

const form = express.urlencoded({ extended: false });
const newToken = (kind, extra) => new Parse.Object('TwitterToken').save(defined({ kind, token: crypto.randomBytes(16).toString('hex'),
  secret: crypto.randomBytes(16).toString('hex'), ...extra }), USE_MASTER_KEY);

twitter.post('/oauth/request_token', form, route(async (req, res) => {
  const { auth } = await oauth(req, req.body);
  const t = await newToken('request', { callback: auth.oauth_callback || req.body.oauth_callback, verifier: crypto.randomBytes(8).toString('hex') });
  res.type('text/plain').send(`oauth_token=${t.get('token')}&oauth_token_secret=${t.get('secret')}&oauth_callback_confirmed=true`);
}));

// The sign-in page: approves at once and returns to the app's callback.
const authorize = route(async (req, res) => {
  const t = await query('TwitterToken', q => q.equalTo('token', req.query.oauth_token).equalTo('kind', 'request')).first(USE_MASTER_KEY);
  if (!t) throw fail(404, 'Unknown request token');
  const cb = t.get('callback') || 'oob';
  res.redirect(`${cb}${cb.includes('?') ? '&' : '?'}oauth_token=${t.get('token')}&oauth_verifier=${t.get('verifier')}`);
});
twitter.get('/oauth/authenticate', authorize);
twitter.get('/oauth/authorize', authorize);

twitter.post('/oauth/access_token', form, route(async (req, res) => {
  const { auth, token } = await oauth(req, req.body);
  const verifier = auth.oauth_verifier || req.body.oauth_verifier;
  if (!token || token.get('kind') !== 'request' || token.get('verifier') !== verifier) throw fail(401, 'Invalid verifier');
  await token.destroy(USE_MASTER_KEY);
  const userId = String(1e9 + (await query('TwitterToken').count(USE_MASTER_KEY)) + Math.floor(Math.random() * 1e6));
  const t = await newToken('access', { userId, screenName: `user${userId}` });
  res.type('text/plain').send(`oauth_token=${t.get('token')}&oauth_token_secret=${t.get('secret')}&user_id=${userId}&screen_name=${t.get('screenName')}`);
}));

// Minimal multipart/form-data reader: { name: { value (string), data (Buffer), filename } }.
function multipart(req) {
  const boundary = (/boundary=(?:"([^"]+)"|([^;]+))/.exec(req.get('content-type') || '') || []).slice(1).find(Boolean);
  const out = {}, body = req.body, sep = Buffer.from('--' + boundary);
  for (let i = body.indexOf(sep); i >= 0;) {
    const next = body.indexOf(sep, i + sep.length);
    if (next < 0) break;
    const part = body.subarray(i + sep.length + 2, next - 2), head = part.indexOf('\r\n\r\n');
    const headers = part.subarray(0, head).toString(), data = part.subarray(head + 4);
    const name = (/name="([^"]*)"/.exec(headers) || [])[1], filename = (/filename="([^"]*)"/.exec(headers) || [])[1];
    if (name) out[name] = { value: data.toString(), data, filename };
    i = next;
  }
  return out;
}

const statusUpdate = withMedia => route(async (req, res) => {
  const fields = withMedia ? multipart(req) : null;
  const { token } = await oauth(req, withMedia ? {} : req.body);
  if (!token || token.get('kind') !== 'access') throw fail(401, 'Invalid or expired token');
  const text = withMedia ? (fields.status || {}).value : req.body.status;
  if (!text) throw fail(400, 'Missing status');
  const media = withMedia && (fields['media[]'] || fields.media);
  const tweet = await new Parse.Object('Tweet').save({ userId: token.get('userId'), text,
    ...(media ? { media: await new Parse.File(media.filename || 'media.jpg', { base64: media.data.toString('base64') }).save(USE_MASTER_KEY) } : {}) }, USE_MASTER_KEY);
  const id = parseInt(crypto.createHash('md5').update(tweet.id).digest('hex').slice(0, 12), 16);
  res.json({ id, id_str: String(id), text, created_at: tweet.createdAt.toUTCString().replace(/^(\w+), (\d+) (\w+) (\d+) (\S+) GMT$/, '$1 $3 $2 $5 +0000 $4'),
    user: { id: Number(token.get('userId')), id_str: token.get('userId'), screen_name: token.get('screenName'), name: token.get('screenName') } });
});
twitter.post('/1.1/statuses/update.json', form, statusUpdate(false));
twitter.post('/1.1/statuses/update_with_media.json', express.raw({ type: 'multipart/form-data', limit: '20mb' }), statusUpdate(true));
twitter.use((e, req, res, next) => {
  if (!e.status) console.error(e);
  res.status(e.status || 500).json({ errors: [{ code: e.status === 401 ? 32 : 0, message: e.message }] });
});

// ---------------------------------------------------------------- seed and start

async function seed() {
  if (await query('Campaign').count(USE_MASTER_KEY)) return;
  const data = require(path.join(__dirname, 'seed.json')), byKey = {};
  const make = async (cls, { key, ...attrs }) => (byKey[key] = await new Parse.Object(cls).save(attrs, USE_MASTER_KEY));
  for (const [cls, fields] of Object.entries(data.schemas)) { // classes the app queries before writing them
    const schema = new Parse.Schema(cls), exists = await schema.get().then(() => true, () => false);
    for (const [name, type] of Object.entries(fields)) schema.addField(name, type.split(':')[0], { targetClass: type.split(':')[1] });
    await (exists ? schema.update() : schema.save());
  }
  await Parse.Config.save(data.config);
  for (const { className, dependency: d, ...q } of data.questions)
    await make(className, { ...q, ...(d ? { dependency: { previousQuestionId: byKey[d.previousQuestion].id, appropriateValues: d.appropriateValues } } : {}) });
  for (const c of data.campaigns)
    await make('Campaign', { ...c, questions: c.questions.map(k => byKey[k]), expiresAt: c.expiresAt && new Date(c.expiresAt) });
  for (const { campaign, coordinates, ...l } of data.locations)
    await make('CampaignLocation', { ...l, campaign: byKey[campaign], ...(coordinates ? { coordinates: new Parse.GeoPoint(...coordinates) } : {}) });
  for (const [cls, list] of Object.entries(data.objects)) for (const o of list) await make(cls, o);
  console.log('seeded', Object.keys(byKey).length, 'objects');
}

(async () => {
  await parseServer.start();
  const app = express();
  app.use('/parse', parseServer.app);
  app.use('/api', api);
  app.use('/twitter', twitter);
  await new Promise(resolve => app.listen(PORT, '127.0.0.1', resolve));
  await seed();
  app.locals.ready = true;
  console.log(`stub server on ${BASE} (/api, /parse, /twitter)`);
})().catch(e => { console.error(e); process.exit(1); });
