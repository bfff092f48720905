// Cloud code of the stand-in for the app's Parse backend (see ../index.js): the functions the app
// calls and the duties that the app leaves to the server for its classes SpikeCapture and Folder.
const fs = require('fs');
const path = require('path');
const jpeg = require('jpeg-js');

const THUMBNAIL_SIZE = 256;
const signedIn = { requireUser: true };

function readData(name) {
    return JSON.parse(fs.readFileSync(path.join(__dirname, '..', 'data', name), 'utf8'));
}

function asUser(request) {
    return { sessionToken: request.user.getSessionToken() };
}

// The app casts the angles to Double, but JSON writes 62.0 as 62, which it reads as an Integer;
// an integral angle is sent one rounding step above itself so that it keeps a fraction.
function asDouble(value) {
    return Number.isInteger(value) ? value + (Math.abs(value) || 1) * Number.EPSILON : value;
}

function calibrationsFor(os) {
    return readData('calibrations.json')
        .filter(calibration => calibration.os === os)
        .map(calibration => ({
            model: calibration.model,
            name: calibration.name,
            camera: { hva: asDouble(calibration.camera.hva), vva: asDouble(calibration.camera.vva) },
            gyro: { supported: calibration.gyro.supported === true },
        }));
}

// A function that returns nothing leaves "result" out of the answer, which the app reads as null;
// a JSON null would reach it as JSONObject.NULL.
Parse.Cloud.define('getCalibrationForDevice', request =>
    calibrationsFor('Android').find(calibration => calibration.model === request.params.model));

Parse.Cloud.define('getCalibrationForPlatform', request => calibrationsFor(request.params.os));

// Stand-in for the billing side: nobody has an active subscription, so the app stores an expired
// trial.
Parse.Cloud.define('getActiveSubscription', () => undefined, signedIn);

Parse.Cloud.define('getMaterialRegionsWithMaterials', () => readData('materials.json'));

// The app sends the set of UUIDs wrapped in a one-element list.
Parse.Cloud.define('captureExists', request => {
    const uuids = [].concat(request.params.captureuuid || []).flat(Infinity);
    return new Parse.Query('SpikeCapture')
        .containedIn('captureuuid', uuids)
        .include('folder')
        .limit(Math.max(uuids.length, 1))
        .find(asUser(request));
}, signedIn);

Parse.Cloud.define('setLocaleInUse', async request => {
    request.user.set('os', request.params.os);
    request.user.set('locale', request.params.locale);
    await request.user.save(null, { useMasterKey: true });
}, signedIn);

// The app shows "username taken" only for this error.
Parse.Cloud.beforeSave(Parse.User, async request => {
    if (request.original) {
        return;
    }
    const taken = await new Parse.Query(Parse.User)
        .equalTo('username', request.object.get('username'))
        .first({ useMasterKey: true });
    if (taken) {
        throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'user_exists');
    }
});

// Each capture belongs to its user, points at the user's Folder named by folderName and gets a
// thumbnail of its aligned image; a second upload of the same capture is refused as "duplicate",
// which the app takes as done.
Parse.Cloud.beforeSave('SpikeCapture', async request => {
    const capture = request.object;
    if (!request.original) {
        capture.setACL(new Parse.ACL(request.user));
        const same = await new Parse.Query('SpikeCapture')
            .equalTo('captureuuid', capture.get('captureuuid'))
            .first(asUser(request));
        if (same) {
            throw new Parse.Error(Parse.Error.DUPLICATE_VALUE, 'duplicate');
        }
    }
    if (capture.dirty('folderName')) {
        capture.set('folder', await folderNamed(capture.get('folderName'), request));
    }
    if (capture.dirty('alignedImage') && capture.get('alignedImage')) {
        capture.set('thumbnailImage', await thumbnailOf(capture.get('alignedImage')));
    }
}, signedIn);

async function folderNamed(name, request) {
    const found = await new Parse.Query('Folder').equalTo('name', name).first(asUser(request));
    if (found) {
        return found;
    }
    const folder = new Parse.Object('Folder', { name });
    folder.setACL(new Parse.ACL(request.user));
    return folder.save(null, { useMasterKey: true });
}

async function thumbnailOf(image) {
    const full = jpeg.decode(Buffer.from(await image.getData(), 'base64'),
        { useTArray: true, maxMemoryUsageInMB: 1024 });
    const scale = Math.min(1, THUMBNAIL_SIZE / Math.max(full.width, full.height));
    const width = Math.max(1, Math.round(full.width * scale));
    const height = Math.max(1, Math.round(full.height * scale));
    const data = Buffer.alloc(width * height * 4);
    for (let y = 0; y < height; y++) {
        const fromRow = Math.min(full.height - 1, Math.floor(y / scale)) * full.width;
        for (let x = 0; x < width; x++) {
            const from = (fromRow + Math.min(full.width - 1, Math.floor(x / scale))) * 4;
            data.set(full.data.subarray(from, from + 4), (y * width + x) * 4);
        }
    }
    const encoded = jpeg.encode({ data, width, height }, 80).data;
    return new Parse.File('thumbnail.jpg', { base64: Buffer.from(encoded).toString('base64') }, 'image/jpeg')
        .save({ useMasterKey: true });
}
