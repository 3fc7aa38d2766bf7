// Web MIDI for the score page over the app's "Android" bridge (WebMidiJsBridge: onready, send, clear).
// The app answers through the _callback_* functions; it names ports by index (0 its virtual synth, 1 the piano)
// and hands MIDI bytes in base64.
(function () {
    if (window._callback_onReady) {
        return;
    }
    var ports = {input: {}, output: {}};
    var accesses = [];
    var waiting = [];

    function Port(index, info, type) {
        this.index = Number(index);
        this.id = String(info.id);
        this.manufacturer = info.manufacturer;
        this.name = info.name;
        this.version = String(info.version);
        this.type = type;
        this.state = 'connected';
        this.connection = 'open';
        this.onmidimessage = null;
        this.onstatechange = null;
        this.listeners = [];
    }
    Port.prototype.open = function () { return Promise.resolve(this); };
    Port.prototype.close = function () { return Promise.resolve(this); };
    Port.prototype.addEventListener = function (type, listener) {
        if (type === 'midimessage') {
            this.listeners.push(listener);
        }
    };
    Port.prototype.removeEventListener = function (type, listener) {
        var i = this.listeners.indexOf(listener);
        if (i >= 0) {
            this.listeners.splice(i, 1);
        }
    };
    // "data" comes first: the app reads the first [...] of the message as the MIDI bytes.
    Port.prototype.send = function (data, timestamp) {
        window.Android.send(JSON.stringify({
            data: Array.prototype.slice.call(data),
            timestamp: Math.round(timestamp || performance.now()),
            now: Date.now(),
            outputPortIndex: this.index
        }));
    };
    Port.prototype.clear = function () { window.Android.clear(String(this.index)); };

    function portMap(type) {
        var map = new Map();
        Object.keys(ports[type]).forEach(function (index) {
            map.set(ports[type][index].id, ports[type][index]);
        });
        return map;
    }

    function Access() {
        this.sysexEnabled = false;
        this.onstatechange = null;
    }
    Object.defineProperty(Access.prototype, 'inputs', {get: function () { return portMap('input'); }});
    Object.defineProperty(Access.prototype, 'outputs', {get: function () { return portMap('output'); }});

    function changed(port) {
        var event = {port: port};
        if (port.onstatechange) {
            port.onstatechange(event);
        }
        accesses.forEach(function (access) {
            if (access.onstatechange) {
                access.onstatechange(event);
            }
        });
    }

    function add(type, index, info) {
        var port = new Port(index, typeof info === 'string' ? JSON.parse(info) : info, type);
        ports[type][port.index] = port;
        changed(port);
    }

    function remove(type, index) {
        var port = ports[type][Number(index)];
        if (port) {
            delete ports[type][Number(index)];
            port.state = 'disconnected';
            changed(port);
        }
    }

    window._callback_onReady = function (sources, destinations) {
        JSON.parse(sources).forEach(function (info, i) { add('input', i, info); });
        JSON.parse(destinations).forEach(function (info, i) { add('output', i, info); });
        waiting.splice(0).forEach(function (request) {
            var access = new Access();
            access.sysexEnabled = request.sysex;
            accesses.push(access);
            request.resolve(access);
        });
    };
    window._callback_onNotReady = function () {
        waiting.splice(0).forEach(function (request) {
            request.reject(new Error('MIDI is not available'));
        });
    };
    window._callback_addSource = function (index, info) { add('input', index, info); };
    window._callback_removeSource = function (index) { remove('input', index); };
    window._callback_addDestination = function (index, info) { add('output', index, info); };
    window._callback_removeDestination = function (index) { remove('output', index); };
    window._callback_receiveMIDIMessage = function (index, timestamp, base64, length) {
        var port = ports.input[Number(index)];
        if (!port) {
            return;
        }
        var bytes = atob(base64);
        var data = new Uint8Array(Number(length));
        for (var i = 0; i < data.length; i++) {
            data[i] = bytes.charCodeAt(i);
        }
        var event = {data: data, timeStamp: Number(timestamp), target: port};
        if (port.onmidimessage) {
            port.onmidimessage(event);
        }
        port.listeners.forEach(function (listener) { listener(event); });
    };

    navigator.requestMIDIAccess = function (options) {
        return new Promise(function (resolve, reject) {
            var sysex = !!(options && options.sysex);
            waiting.push({resolve: resolve, reject: reject, sysex: sysex});
            window.Android.onready(JSON.stringify({options: {sysex: sysex}, url: location.href}));
        });
    };
})();
