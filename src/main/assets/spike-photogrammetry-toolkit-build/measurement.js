/*
 * Photo measure page. Shows the capture's image, lets the user place the four alignment corners
 * (top-left, top-right, bottom-right, bottom-left), the main area polygon with its cut-outs and
 * the distance lines, all in image pixels, and hands them to the app:
 * - the app calls Measurement.Layer.activate, Measurement.application.* and
 *   spikeViewport.notifyNewZoomScale through javascript: URLs;
 * - the page calls the bridges IkeToolsLibrary (the activity) and UnitHelper.
 */
var Measurement, spikeViewport;
(function () {
    var SVG_NS = 'http://www.w3.org/2000/svg';
    var HANDLE_PX = 14, LABEL_PX = 13, WONKING = 3;
    var params = new URLSearchParams(location.search);
    var bridge = window.IkeToolsLibrary, units = window.UnitHelper;
    var storageKey = 'softSaved:' + params.get('imagepath');
    var img = document.getElementById('photo'), svg = document.getElementById('overlay');
    var summary = document.getElementById('summary');
    var W = 0, H = 0, zoomScale = 1;
    var align = null, main = null, cutouts = [], lines = [], grid = null;
    var layer = 'alignment', addMode = null, selected = null, dragging = false, dragEnd = 0;
    var shapesGroup = element('g', {}, svg), handlesGroup = element('g', {}, svg);

    function parse(json) {
        return json ? JSON.parse(json) : null;
    }

    function kindsOf(layerName) {
        return {alignment: ['alignment'], area: ['main', 'cutout'], line: ['line']}[layerName] || [];
    }

    function shapes() {
        return [].concat(align ? [align] : [], main ? [main] : [], cutouts, lines);
    }

    // Native lengths (m) and display strings for a shape, and the area of closed ones.
    function measure(shape) {
        var points = JSON.stringify(shape.points);
        if (shape.kind === 'alignment') {
            shape.dims = parse(bridge.UpdateAlignQuadAndGetGrid(points)) || {};
            grid = shape.dims.alignmentGridPoint || null;
        } else {
            shape.dims = parse(bridge.getDimensionsAndDisplay(points, shape.kind !== 'line')) || {};
        }
        shape.area = shape.kind === 'line' ? null : parse(bridge.getAreaAndDisplay(points));
    }

    function measureAll() {
        shapes().forEach(measure);
    }

    function pointsAttr(points) {
        return points.map(function (p) { return p[0].toFixed(1) + ',' + p[1].toFixed(1); }).join(' ');
    }

    function parsePoints(shapeSvg) {
        var d = new DOMParser().parseFromString('<svg xmlns="' + SVG_NS + '">' + shapeSvg + '</svg>', 'image/svg+xml');
        var el = d.querySelector('polygon, polyline');
        if (!el) {
            return null;
        }
        return el.getAttribute('points').trim().split(/\s+/).map(function (pair) {
            return pair.split(',').map(Number);
        });
    }

    function load(doc) {
        function read(list, kind) {
            return (list || []).map(function (m) {
                return {kind: kind, points: parsePoints(m.shape)};
            }).filter(function (s) { return s.points; });
        }
        align = read(doc.alignment_polygons, 'alignment')[0] ||
            {kind: 'alignment', points: [[W / 4, H / 4], [3 * W / 4, H / 4], [3 * W / 4, 3 * H / 4], [W / 4, 3 * H / 4]]};
        main = read(doc.main_polygons, 'main')[0] || null;
        cutouts = read(doc.cutout_polygons, 'cutout');
        lines = read(doc.polylines, 'line');
    }

    function escapeXml(s) {
        return String(s).replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;')
            .replace(/"/g, '&quot;').replace(/'/g, '&apos;');
    }

    function centroid(points) {
        var x = 0, y = 0;
        points.forEach(function (p) { x += p[0]; y += p[1]; });
        return [x / points.length, y / points.length];
    }

    // [x, y, text] of each edge label and of the area label.
    function labels(shape) {
        var out = [], pts = shape.points, strings = (shape.dims && shape.dims.dimensionStrings) || [];
        strings.forEach(function (text, i) {
            var a = pts[i], b = pts[(i + 1) % pts.length];
            out.push([(a[0] + b[0]) / 2, (a[1] + b[1]) / 2, text]);
        });
        if (shape.area && shape.kind !== 'alignment') {
            var c = centroid(pts);
            out.push([c[0], c[1], shape.area.areaString]);
        }
        return out;
    }

    // The shape as an SVG fragment in image pixels, for the capture and its composite image.
    function shapeSvg(shape) {
        var colour = shape.kind === 'cutout' ? '#e04040' : (shape.kind === 'alignment' ? '#ffcc00' : '#00a0e0');
        var size = Math.max(W, H), stroke = (size / 400).toFixed(1), font = (size / 40).toFixed(1);
        var s = '<g><' + (shape.kind === 'line' ? 'polyline' : 'polygon') + ' class="' + shape.kind +
            '" points="' + pointsAttr(shape.points) + '" stroke="' + colour + '" stroke-width="' + stroke + '" ' +
            (shape.kind === 'main' || shape.kind === 'cutout' ? 'fill="' + colour + '" fill-opacity="0.25"' : 'fill="none"') + '/>';
        if (shape.kind !== 'alignment') {
            labels(shape).forEach(function (l) {
                s += '<text x="' + l[0].toFixed(1) + '" y="' + l[1].toFixed(1) + '" font-size="' + font +
                    '" text-anchor="middle" fill="#ffffff" stroke="#000000" stroke-width="' + (size / 1500).toFixed(1) +
                    '">' + escapeXml(l[2]) + '</text>';
            });
        }
        return s + '</g>';
    }

    function buildDoc() {
        function entries(list) {
            return list.map(function (shape) {
                var values = (shape.dims && shape.dims.dimensionValues) || [];
                return {
                    shape: shapeSvg(shape),
                    totalDimension: values.reduce(function (a, b) { return a + b; }, 0),
                    area: shape.area ? shape.area.areaValue : 0,
                    dimensions: values
                };
            });
        }
        return {
            alignment_polygons: entries(align ? [align] : []),
            main_polygons: entries(main ? [main] : []),
            cutout_polygons: entries(cutouts),
            polylines: entries(lines)
        };
    }

    function element(name, attrs, parent) {
        var el = document.createElementNS(SVG_NS, name);
        Object.keys(attrs).forEach(function (k) { el.setAttribute(k, attrs[k]); });
        parent.appendChild(el);
        return el;
    }

    // Image pixels per CSS pixel, so handles and labels keep their size on screen.
    function pixelScale() {
        return (W / (img.clientWidth || W)) * zoomScale;
    }

    function updateSummary() {
        var text = '';
        if (layer === 'alignment' && align && align.dims && align.dims.dimensionStrings) {
            text = align.dims.dimensionStrings[0] + ' \u00d7 ' + align.dims.dimensionStrings[1];
        } else if (layer === 'area' && main && main.area) {
            var cut = cutouts.reduce(function (a, c) { return a + (c.area ? c.area.areaValue : 0); }, 0);
            var perimeter = (main.dims.dimensionValues || []).reduce(function (a, b) { return a + b; }, 0);
            text = (parse(bridge.getAreaSummaryDisplay(main.area.areaValue, cut)) || {}).areaKey +
                ' \u2022 ' + units.getMeasurementForDisplay(perimeter);
        }
        summary.textContent = text;
    }

    function render() {
        var k = pixelScale(), group = shapesGroup;
        while (group.firstChild) {
            group.removeChild(group.firstChild);
        }
        updateSummary();
        if (dragging) {
            selected.handle.setAttribute('cx', selected.shape.points[selected.index][0]);
            selected.handle.setAttribute('cy', selected.shape.points[selected.index][1]);
        } else {
            while (handlesGroup.firstChild) {
                handlesGroup.removeChild(handlesGroup.firstChild);
            }
        }
        if (layer === 'alignment' && grid) {
            [[grid[0], grid[2]], [grid[3], grid[1]]].forEach(function (pair) {
                for (var i = 0; i < Math.min(pair[0].length, pair[1].length); i++) {
                    element('line', {'class': 'grid', 'stroke-width': k, x1: pair[0][i][0], y1: pair[0][i][1],
                        x2: pair[1][i][0], y2: pair[1][i][1]}, group);
                }
            });
        }
        shapes().forEach(function (shape) {
            if (shape.kind === 'alignment' && layer !== 'alignment') {
                return;
            }
            element(shape.kind === 'line' ? 'polyline' : 'polygon', {'class': 'shape ' + shape.kind,
                points: pointsAttr(shape.points), 'stroke-width': 2 * k}, group);
            labels(shape).forEach(function (l) {
                element('text', {'class': 'label', x: l[0], y: l[1], 'font-size': LABEL_PX * k,
                    'stroke-width': k / 4}, group).textContent = l[2];
            });
            if (dragging || kindsOf(layer).indexOf(shape.kind) < 0) {
                return;
            }
            shape.points.forEach(function (p, i) {
                var isSelected = selected && selected.shape === shape && selected.index === i;
                var handle = element('circle', {'class': 'handle' + (isSelected ? ' selected' : ''),
                    cx: p[0], cy: p[1], r: HANDLE_PX * k, 'stroke-width': 2 * k}, handlesGroup);
                handle.addEventListener('pointerdown', function (e) { startDrag(e, shape, i, handle); });
                // Keeps the browser from panning or zooming while a handle is dragged.
                handle.addEventListener('touchstart', function (e) { e.preventDefault(); }, {passive: false});
            });
        });
    }

    function toImage(e) {
        var pt = svg.createSVGPoint();
        pt.x = e.clientX;
        pt.y = e.clientY;
        pt = pt.matrixTransform(svg.getScreenCTM().inverse());
        return [Math.min(Math.max(pt.x, 0), W), Math.min(Math.max(pt.y, 0), H)];
    }

    function select(shape, index) {
        selected = shape ? {shape: shape, index: index} : null;
        bridge.setGrabHandleSelected(!!shape);
    }

    function startDrag(e, shape, index, handle) {
        e.preventDefault();
        e.stopPropagation();
        Array.prototype.forEach.call(handlesGroup.childNodes, function (h) { h.setAttribute('class', 'handle'); });
        select(shape, index);
        selected.handle = handle;
        handle.setAttribute('class', 'handle selected');
        dragging = true;
        bridge.setGrabHandleActive(true);
    }

    window.addEventListener('pointermove', function (e) {
        if (!dragging) {
            return;
        }
        var p = toImage(e);
        selected.shape.points[selected.index] = p;
        measure(selected.shape);
        render();
        bridge.setGrabHandleCenter(Math.round(p[0]), Math.round(p[1]), Math.round(e.clientX), Math.round(e.clientY));
    });

    function endDrag() {
        if (!dragging) {
            return;
        }
        dragging = false;
        dragEnd = Date.now();
        bridge.setGrabHandleActive(false);
        var shape = selected.shape;
        if (shape.kind === 'main' || shape.kind === 'cutout') {
            shape.points = parse(bridge.adjustForWonking(JSON.stringify(shape.points), WONKING)) || shape.points;
            measure(shape);
        }
        render();
    }

    window.addEventListener('pointerup', endDrag);
    window.addEventListener('pointercancel', endDrag);

    // Reports the add mode to the app; "area" while the area layer has no main polygon yet.
    function setMode(mode) {
        addMode = mode;
        bridge.setAddMode(mode || (layer === 'area' && !main ? 'area' : null));
    }

    function square(p) {
        var s = Math.min(W, H) / 10;
        return [[p[0] - s, p[1] - s], [p[0] + s, p[1] - s], [p[0] + s, p[1] + s], [p[0] - s, p[1] + s]];
    }

    function distanceToSegment(p, a, b) {
        var dx = b[0] - a[0], dy = b[1] - a[1], len = dx * dx + dy * dy;
        var t = len ? Math.max(0, Math.min(1, ((p[0] - a[0]) * dx + (p[1] - a[1]) * dy) / len)) : 0;
        return Math.hypot(p[0] - a[0] - t * dx, p[1] - a[1] - t * dy);
    }

    // Inserts p into the polygon after the vertex that starts the nearest edge.
    function insertPoint(shape, p) {
        var best = 0, bestDistance = Infinity, pts = shape.points;
        pts.forEach(function (a, i) {
            var d = distanceToSegment(p, a, pts[(i + 1) % pts.length]);
            if (d < bestDistance) {
                bestDistance = d;
                best = i;
            }
        });
        pts.splice(best + 1, 0, p);
        return best + 1;
    }

    svg.addEventListener('click', function (e) {
        var p = toImage(e), shape, index = 0;
        if (Date.now() - dragEnd < 300) {
            return;
        }
        if (layer === 'area' && (!main || addMode === 'area')) {
            shape = main = {kind: 'main', points: square(p)};
        } else if (layer === 'area' && addMode === 'shape') {
            shape = {kind: 'cutout', points: square(p)};
            cutouts.push(shape);
        } else if (layer === 'area' && addMode === 'point') {
            shape = selected && selected.shape.kind !== 'alignment' ? selected.shape : main;
            index = insertPoint(shape, p);
        } else if (layer === 'line' && addMode === 'point') {
            var s = Math.min(W, H) / 10;
            shape = {kind: 'line', points: [[p[0] - s, p[1]], [p[0] + s, p[1]]]};
            lines.push(shape);
        } else {
            select(null);
            render();
            return;
        }
        measure(shape);
        select(shape, index);
        setMode(null);
        render();
    });

    function activate(name) {
        layer = name;
        dragging = false;
        select(null);
        setMode(null);
        measureAll();
        render();
    }

    function save(softSave) {
        bridge.saveMeasurement(JSON.stringify(buildDoc()), !!softSave);
        if (layer === 'alignment') {
            bridge.displayTipAfterAlignmentSet();
        }
    }

    Measurement = {
        Layer: {activate: activate},
        application: {
            setAddMode: function (mode, enabled) {
                setMode(enabled && addMode !== mode ? mode : null);
            },
            deleteActiveHandle: function () {
                if (!selected || selected.shape.kind === 'alignment') {
                    return;
                }
                var shape = selected.shape;
                shape.points.splice(selected.index, 1);
                if (shape.points.length < (shape.kind === 'line' ? 2 : 3)) {
                    if (shape === main) {
                        main = null;
                    }
                    cutouts = cutouts.filter(function (c) { return c !== shape; });
                    lines = lines.filter(function (l) { return l !== shape; });
                } else {
                    measure(shape);
                }
                select(null);
                setMode(addMode);
                render();
            },
            save: save,
            softSave: function () {
                var doc = JSON.stringify(buildDoc());
                sessionStorage.setItem(storageKey, doc);
                bridge.saveMeasurement(doc, true);
            },
            copyMainPolygonFromAlignment: function () {
                main = {kind: 'main', points: align.points.map(function (p) { return p.slice(); })};
                measure(main);
                setMode(null);
                render();
            }
        }
    };

    spikeViewport = {
        notifyNewZoomScale: function (scale) {
            zoomScale = scale;
            render();
        }
    };

    window.onerror = function (message) {
        bridge.displayAlert(String(message));
    };

    document.body.className = 'theme-' + (params.get('theme') || 'spike');
    img.onload = function () {
        W = img.naturalWidth;
        H = img.naturalHeight;
        var stage = document.getElementById('stage');
        var fit = params.get('imageFitDimension') === 'width' ? document.documentElement.clientWidth / W : Math.min(document.documentElement.clientWidth / W, (innerHeight - 26) / H);
        stage.style.width = (W * fit) + 'px';
        svg.setAttribute('viewBox', '0 0 ' + W + ' ' + H);

        var saved = parse(bridge.getSavedMeasurement()) || {};
        var softSaved = params.get('restore') === 'true' ? parse(sessionStorage.getItem(storageKey)) : null;
        load(softSaved || saved);
        bridge.setAlignmentQuad(JSON.stringify(align.points));
        activate(saved.activeLayer || 'alignment');
    };
    img.onerror = function () {
        bridge.displayAlert('Cannot open ' + params.get('imagepath'));
    };
    img.src = 'file://' + params.get('imagepath');
})();
