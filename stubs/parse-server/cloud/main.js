// Cloud code of the Parse stand-in: the server side the app's callers expect (ParseCloud.callFunctionInBackground and
// the fields the app reads but never writes). Mail, Klaviyo and Mixpanel are not reachable here: mails are written to
// the server log, newsletter sign-ups and Klaviyo events are kept in classes of their own (NewsletterSubscription,
// KlaviyoEvent), and no Mixpanel profile is known.
const crypto = require('crypto');

const MASTER = { useMasterKey: true };
const DAY_MS = 86400000;
const ACTIVE_WINDOW_MS = 15 * 60000;

function userPointer(user) {
  return Parse.User.createWithoutData(user.id);
}

// --- accounts -------------------------------------------------------------------------------------------------------

// A new account or a changed email gets a fresh confirmationToken and customEmailVerified = false; the app reads both.
Parse.Cloud.beforeSave(Parse.User, request => {
  const user = request.object;
  if (user.isNew() || user.dirty('email')) {
    user.set('confirmationToken', crypto.randomBytes(16).toString('hex'));
    user.set('customEmailVerified', false);
  }
});

// The login and forgot-password screens ask, signed out, whether an account has an email (a _User query on email; they
// only look whether one matched). Email is protected, and parse-server refuses a client's query on a protected field,
// so the lookup is answered here by the matching accounts' ids; they come back with their protected fields hidden.
Parse.Cloud.beforeFind(Parse.User, async request => {
  const json = request.query.toJSON();
  const where = json.where || {};
  if (request.master || typeof where.email !== 'string' || 'objectId' in where) return;
  const found = await new Parse.Query(Parse.User).equalTo('email', where.email).select('objectId').find(MASTER);
  delete where.email;
  where.objectId = { $in: found.map(u => u.id) };
  return Parse.Query.fromJSON('_User', { ...json, where });
});

// Params toEmail, toName, accessToken (the user's confirmationToken). "Sends" the verification mail (to the log).
Parse.Cloud.define('resendVerificationEmail', async request => {
  const { toEmail, toName, accessToken } = request.params;
  if (!toEmail || !accessToken) throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'toEmail and accessToken are required');
  const user = await new Parse.Query(Parse.User).equalTo('email', toEmail).equalTo('confirmationToken', accessToken).first(MASTER);
  if (!user) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'No account with this email and token');
  const link = `http://127.0.0.1:1337/verify-email?token=${encodeURIComponent(accessToken)}`;
  console.log(`mail to ${toName || ''} <${toEmail}>: confirm your email: ${link}`);
  return `Verification email sent to ${toEmail}`;
});

// The link of that mail: marks the account verified (customEmailVerified) and retires the token.
async function confirmEmail(token) {
  if (!token) return false;
  const user = await new Parse.Query(Parse.User).equalTo('confirmationToken', token).first(MASTER);
  if (!user) return false;
  user.set('customEmailVerified', true);
  user.set('confirmationToken', crypto.randomBytes(16).toString('hex'));
  await user.save(null, MASTER);
  return true;
}

// Param email. Only a signed-in member of the Support or Developer role gets a session token of the account.
Parse.Cloud.define('createSupportImpersonationSession', async request => {
  if (!request.user) throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'Sign in first');
  const roles = await new Parse.Query(Parse.Role).containedIn('name', ['Support', 'Developer'])
    .equalTo('users', request.user).count(MASTER);
  if (roles === 0) throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'Not authorized to impersonate');
  const email = String(request.params.email || '').trim();
  const target = await new Parse.Query(Parse.User).equalTo('email', email).first(MASTER);
  if (!target) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'No user with this email');
  const sessionToken = 'r:' + crypto.randomBytes(16).toString('hex');
  const session = new Parse.Object('_Session');
  session.set({
    user: userPointer(target), sessionToken, restricted: false,
    expiresAt: new Date(Date.now() + DAY_MS),
    createdWith: { action: 'login', authProvider: 'impersonation' },
  });
  await session.save(null, MASTER);
  console.log(`impersonation: ${request.user.get('email')} as ${email}`);
  return { sessionToken };
});

// --- newsletter, Klaviyo, Mixpanel -----------------------------------------------------------------------------------

async function subscribe(email, list) {
  if (!email) throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'email is required');
  const existing = await new Parse.Query('NewsletterSubscription').equalTo('email', email).equalTo('list', list).first(MASTER);
  if (existing) return { subscribed: true };
  const sub = new Parse.Object('NewsletterSubscription');
  sub.setACL(new Parse.ACL());
  await sub.save({ email, list }, MASTER);
  return { subscribed: true };
}

Parse.Cloud.define('subscribeToNewsletter', request => subscribe(request.params.email, 'newsletter'));
Parse.Cloud.define('subscribeToPreLaunchNewsletter', request => subscribe(request.params.email, 'prelaunch'));

Parse.Cloud.define('isSubscribedToNewsletter', async request => {
  const count = await new Parse.Query('NewsletterSubscription').equalTo('email', request.params.email)
    .equalTo('list', 'newsletter').count(MASTER);
  return { isSubscribed: count > 0 };
});

// Params event, userId, email, eventProperties.
Parse.Cloud.define('klaviyoEvent', async request => {
  const { event, userId, email, eventProperties } = request.params;
  if (!event || !email) throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'event and email are required');
  const row = new Parse.Object('KlaviyoEvent');
  row.setACL(new Parse.ACL());
  await row.save({ event, userId, email, eventProperties: eventProperties || {} }, MASTER);
  return { queued: true };
});

Parse.Cloud.define('mixpanelProfileExistsForDistinctId', () => false);

// --- practice tracking ------------------------------------------------------------------------------------------------

// Musicians practicing now: users with an open session active in the last 15 minutes.
Parse.Cloud.define('activeUsers', async () => {
  const sessions = await new Parse.Query('PracticeTrackingSession').doesNotExist('endDate')
    .greaterThan('lastKnownActivityAt', new Date(Date.now() - ACTIVE_WINDOW_MS)).select('user').limit(10000).find(MASTER);
  return new Set(sessions.map(s => s.get('user') && s.get('user').id)).size;
});

async function sessionsOf(user) {
  return new Parse.Query('PracticeTrackingSession').equalTo('user', userPointer(user))
    .ascending('startDate').limit(10000).find(MASTER);
}

// Local calendar day "YYYY-MM-DD" of a date in the user's time zone.
function localDay(date, timeZone) {
  return new Intl.DateTimeFormat('en-CA', { timeZone, year: 'numeric', month: '2-digit', day: '2-digit' }).format(date);
}

function addDays(day, n) {
  const d = new Date(day + 'T00:00:00Z');
  d.setUTCDate(d.getUTCDate() + n);
  return d.toISOString().slice(0, 10);
}

function mondayOf(day) {
  const dow = (new Date(day + 'T00:00:00Z').getUTCDay() + 6) % 7; // Monday 0 .. Sunday 6
  return addDays(day, -dow);
}

function practiceDays(sessions, timeZone) {
  return new Set(sessions.filter(s => s.get('startDate')).map(s => localDay(s.get('startDate'), timeZone)));
}

// Runs of consecutive practiced days: the current one (ending today or yesterday) and the longest.
function dailyStreaks(days, today) {
  const sorted = [...days].sort();
  let longest = 0, run = 0, prev = null;
  for (const d of sorted) {
    run = prev && addDays(prev, 1) === d ? run + 1 : 1;
    longest = Math.max(longest, run);
    prev = d;
  }
  let current = 0;
  let d = days.has(today) ? today : addDays(today, -1);
  while (days.has(d)) { current++; d = addDays(d, -1); }
  return { current, longest };
}

function weekAchieved(days, monday, goal) {
  let n = 0;
  for (let i = 0; i < 7; i++) if (days.has(addDays(monday, i))) n++;
  return n >= goal;
}

// Weeks in a row reaching the goal: the current run (this week counts once achieved) and the longest.
function weeklyStreaks(days, today, goal) {
  const thisMonday = mondayOf(today);
  const first = days.size ? mondayOf([...days].sort()[0]) : thisMonday;
  let longest = 0, run = 0;
  for (let m = first; m <= thisMonday; m = addDays(m, 7)) {
    run = weekAchieved(days, m, goal) ? run + 1 : 0;
    longest = Math.max(longest, run);
  }
  let current = 0;
  let m = weekAchieved(days, thisMonday, goal) ? thisMonday : addDays(thisMonday, -7);
  while (weekAchieved(days, m, goal)) { current++; m = addDays(m, -7); }
  return { current, longest };
}

// Recomputes the caller's PracticeTrackingStreak from their sessions in their time zone (the user's timeZone, which the
// app syncs first) and returns it; undefined when the user has none yet (the app then creates the default one).
Parse.Cloud.define('updateWeeklyStreakOverview', async request => {
  const user = request.user;
  if (!user) throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'Sign in first');
  const streak = await new Parse.Query('PracticeTrackingStreak').equalTo('user', userPointer(user)).first(MASTER);
  if (!streak) return undefined;
  const timeZone = (await user.fetch(MASTER)).get('timeZone') || 'UTC';
  const days = practiceDays(await sessionsOf(user), timeZone);
  const today = localDay(new Date(), timeZone);
  const monday = mondayOf(today);
  const goal = streak.get('streakGoal') || 7;
  const week = [...Array(7).keys()].map(i => days.has(addDays(monday, i)));
  const practiced = week.filter(Boolean).length;
  const daily = dailyStreaks(days, today);
  const weekly = weeklyStreaks(days, today, goal);
  streak.set({
    weeklyOverview: {
      days: week,
      weeklyGoalAchieved: practiced >= goal,
      isPreviousWeekConnected: weekAchieved(days, addDays(monday, -7), goal),
      missingDays: Math.max(0, goal - practiced),
    },
    streakDays: daily.current,
    streakWeeks: weekly.current,
    longestDailyStreak: Math.max(daily.longest, streak.get('longestDailyStreak') || 0),
    longestWeeklyStreak: Math.max(weekly.longest, streak.get('longestWeeklyStreak') || 0),
    weeklyOverviewUpdatedAt: new Date(),
  });
  if (daily.current > 0) streak.set('leastStreakExtendedAt', new Date());
  await streak.save(null, MASTER);
  return streak;
});

// Seconds of metronome play in a session: METRONOME_PLAY (3) to METRONOME_PAUSE (4) or the session's end.
function metronomeSeconds(session) {
  const events = session.get('events') || [];
  const end = session.get('endDate') && session.get('startDate')
    ? (session.get('endDate') - session.get('startDate')) / 1000 : null;
  let total = 0, playingSince = null;
  for (const [code, at] of events) {
    if (code === 3 && playingSince === null) playingSince = at;
    if (code === 4 && playingSince !== null) { total += at - playingSince; playingSince = null; }
  }
  if (playingSince !== null && end !== null) total += end - playingSince;
  return Math.max(0, total);
}

// The caller's personal high scores (PersonalHighScore reads these keys).
Parse.Cloud.define('getPracticeScores', async request => {
  const user = request.user;
  if (!user) throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'Sign in first');
  const sessions = (await sessionsOf(user)).filter(s => s.get('startDate') && s.get('endDate'));
  const minutes = sessions.map(s => Math.floor((s.get('endDate') - s.get('startDate')) / 60000));
  const timeZone = (await user.fetch(MASTER)).get('timeZone') || 'UTC';
  const days = practiceDays(sessions, timeZone);
  const learnVideosWatched = await new Parse.Query('ContentItemUserViewProgressVideo')
    .equalTo('user', userPointer(user)).equalTo('isWatched', true).count(MASTER);
  const firstInstall = await new Parse.Query(Parse.Installation).equalTo('user', userPointer(user))
    .ascending('createdAt').first(MASTER);
  return {
    numberOfPracticeSessions: sessions.length,
    totalPracticeSessionTimeInMinutes: minutes.reduce((a, b) => a + b, 0),
    longestPracticeSessionInMinutes: minutes.length ? Math.max(...minutes) : 0,
    longestPracticeStreak: dailyStreaks(days, localDay(new Date(), timeZone)).longest,
    totalMetronomePlayTimeInMinutes: Math.floor(sessions.reduce((a, s) => a + metronomeSeconds(s), 0) / 60),
    learnVideosWatched,
    firstAppInstalledAt: (firstInstall || user).createdAt,
  };
});


// --- campaigns --------------------------------------------------------------------------------------------------------

// The app queries seasonal campaigns by dates nested in an object (seasonal.startDate < now <= seasonal.endDate). On
// PostgreSQL such a nested Date only compares through its ISO text, so the constraint is moved to "<field>.iso".
Parse.Cloud.beforeFind('MarketingCampaign', request => {
  const where = request.query._where;
  for (const key of Object.keys(where)) {
    const constraint = where[key];
    if (!key.includes('.') || !constraint || typeof constraint !== 'object') continue;
    const ops = Object.entries(constraint);
    const iso = v => (v instanceof Date ? v.toISOString() : v && v.__type === 'Date' ? v.iso : null);
    if (ops.length && ops.every(([, v]) => iso(v))) {
      delete where[key];
      where[`${key}.iso`] = Object.fromEntries(ops.map(([op, v]) => [op, iso(v)]));
    }
  }
});

// --- home cards -------------------------------------------------------------------------------------------------------

// The app reads its home cards through DiscoverCardImpression rows of its installation: each saved installation gets one
// for every active card it has none for yet.
Parse.Cloud.afterSave(Parse.Installation, async request => {
  const installation = request.object;
  const cards = await new Parse.Query('DiscoverCard').equalTo('active', true).find(MASTER);
  const seen = await new Parse.Query('DiscoverCardImpression').equalTo('installation', installation).select('discoverCard').find(MASTER);
  const has = new Set(seen.map(i => i.get('discoverCard') && i.get('discoverCard').id));
  const acl = new Parse.ACL();
  acl.setPublicReadAccess(true);
  const rows = cards.filter(c => !has.has(c.id)).map(card => {
    const row = new Parse.Object('DiscoverCardImpression');
    row.setACL(acl);
    return row.set({ discoverCard: card, installation, viewed: false });
  });
  if (rows.length) await Parse.Object.saveAll(rows, MASTER);
});

module.exports = { confirmEmail };
