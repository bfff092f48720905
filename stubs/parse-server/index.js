// Stand-in for the app's Parse backend (the cloud that keeps users, captures and folders and serves
// calibrations, material data and subscriptions): parse-server from npm on the throwaway PostgreSQL
// cluster that server.sh starts, with this folder's cloud code, listening on 127.0.0.1 only.
// server.sh hands the settings over in the environment.
const path = require('path');
const { ParseServer, FileSystemAdapter } = require('parse-server');

const env = process.env;
const mountPath = '/parse';
const serverURL = `http://127.0.0.1:${env.PARSE_PORT}${mountPath}`;

ParseServer.startApp({
    appId: env.PARSE_APP_ID,
    clientKey: env.PARSE_CLIENT_KEY,
    masterKey: env.PARSE_MASTER_KEY,
    databaseURI: env.PARSE_DATABASE_URI,
    cloud: path.join(__dirname, 'cloud', 'main.js'),
    filesAdapter: new FileSystemAdapter(),
    host: '127.0.0.1',
    port: Number(env.PARSE_PORT),
    mountPath,
    serverURL,
    // File URLs in cloud function results are built from this.
    publicServerURL: serverURL,
    logLevel: 'warn',
    // The app saves its first SpikeCapture into a class that does not exist yet.
    allowClientClassCreation: true,
}).catch(error => {
    console.error(error);
    process.exit(1);
});
