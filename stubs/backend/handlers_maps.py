# Google's directions service: a straight route from origin to destination, split into steps.
import math

from core import route

SPEED_KMH = 30.0   # assumed city speed for the duration
STEPS = 4


def haversine_m(a, b):
    lat1, lng1, lat2, lng2 = map(math.radians, (a[0], a[1], b[0], b[1]))
    h = math.sin((lat2 - lat1) / 2) ** 2 + math.cos(lat1) * math.cos(lat2) * math.sin((lng2 - lng1) / 2) ** 2
    return 2 * 6371000 * math.asin(math.sqrt(h))


def encode_polyline(points):
    """The standard encoded polyline format (1e-5 degrees)."""
    out, prev_lat, prev_lng = [], 0, 0
    for lat, lng in points:
        ilat, ilng = int(round(lat * 1e5)), int(round(lng * 1e5))
        for delta in (ilat - prev_lat, ilng - prev_lng):
            value = ~(delta << 1) if delta < 0 else delta << 1
            while value >= 0x20:
                out.append(chr((0x20 | (value & 0x1f)) + 63))
                value >>= 5
            out.append(chr(value + 63))
        prev_lat, prev_lng = ilat, ilng
    return "".join(out)


def distance_text(meters):
    return "%.1f km" % (meters / 1000.0) if meters >= 1000 else "%d m" % meters


def duration_text(seconds):
    minutes = max(1, int(round(seconds / 60.0)))
    if minutes < 60:
        return "%d min%s" % (minutes, "" if minutes == 1 else "s")
    return "%d hour%s %d mins" % (minutes // 60, "" if minutes // 60 == 1 else "s", minutes % 60)


def location(p):
    return {"lat": round(p[0], 6), "lng": round(p[1], 6)}


def leg_values(meters):
    seconds = int(round(meters / (SPEED_KMH * 1000 / 3600.0)))
    return ({"text": distance_text(meters), "value": int(round(meters))},
            {"text": duration_text(seconds), "value": seconds})


@route("maps/api/directions/json")
def directions(params, files):
    try:
        origin = tuple(float(x) for x in params["origin"].split(","))
        destination = tuple(float(x) for x in params["destination"].split(","))
        assert len(origin) == 2 and len(destination) == 2
    except (KeyError, ValueError, AssertionError):
        return {"status": "INVALID_REQUEST", "routes": [],
                "error_message": "origin and destination must be given as lat,lng"}
    points = [(origin[0] + (destination[0] - origin[0]) * i / STEPS,
               origin[1] + (destination[1] - origin[1]) * i / STEPS) for i in range(STEPS + 1)]
    steps = []
    for a, b in zip(points, points[1:]):
        distance, duration = leg_values(haversine_m(a, b))
        steps.append({"distance": distance, "duration": duration, "start_location": location(a),
                      "end_location": location(b), "travel_mode": "DRIVING",
                      "polyline": {"points": encode_polyline([a, b])}})
    distance, duration = leg_values(haversine_m(origin, destination))
    leg = {"distance": distance, "duration": duration,
           "start_location": location(origin), "end_location": location(destination),
           "start_address": "%.6f,%.6f" % origin, "end_address": "%.6f,%.6f" % destination,
           "steps": steps}
    south, north = sorted((origin[0], destination[0]))
    west, east = sorted((origin[1], destination[1]))
    return {"status": "OK", "geocoded_waypoints": [],
            "routes": [{"summary": "Direct route", "legs": [leg],
                        "bounds": {"northeast": {"lat": north, "lng": east}, "southwest": {"lat": south, "lng": west}},
                        "overview_polyline": {"points": encode_polyline(points)}}]}
