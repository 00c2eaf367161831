# Shared parts of the backend stand-in: the route registry, the in-memory data and uploaded files.
# server.py and every handlers_<area>.py import from here:  from core import route, db, ok, fail, save
import glob
import json
import os
import struct
import tempfile
import threading
import uuid
import zlib

HERE = os.path.dirname(os.path.abspath(__file__))

# Base of the URLs this server hands out for files it serves (/uploads/<name>, /profile_pics/<name>).
BASE_URL = "https://api.example"

ROUTES = {}                     # "group/name" -> handler(params, files) -> dict
db = {}                         # the data: seed.json + seed_<area>.json, changed by the handlers
lock = threading.RLock()        # the server holds it around every handler call
UPLOAD_DIR = tempfile.mkdtemp(prefix="runnerz_uploads_")


def route(key):
    """Register a handler for /web_services/<key> (or /<key> for paths outside /web_services/)."""
    def register(fn):
        ROUTES[key] = fn
        return fn
    return register


def ok(**data):
    return dict(success="true", **data)


def fail(message):
    return {"success": "false", "error": message}


class Fail(Exception):
    """raise Fail("message") in a handler to answer success false with that error."""


def next_id(items, key="id"):
    return str(max([int(i[key]) for i in items if str(i.get(key, "")).isdigit()] + [0]) + 1)


def find(items, **match):
    """First item whose fields equal the given values (compared as strings), or None."""
    for item in items:
        if all(str(item.get(k, "")) == str(v) for k, v in match.items()):
            return item
    return None


def save(filename, data):
    """Store uploaded bytes; returns the stored name, served at /uploads/<name> and /profile_pics/<name>."""
    base = os.path.basename(filename or "file").replace(" ", "_") or "file"
    name = uuid.uuid4().hex[:12] + "_" + base
    with open(os.path.join(UPLOAD_DIR, name), "wb") as f:
        f.write(data)
    return name


def upload_url(name, folder="uploads"):
    return "%s/%s/%s" % (BASE_URL, folder, name)


def stored_file(name):
    """Path of a stored file by its name, or None."""
    path = os.path.join(UPLOAD_DIR, os.path.basename(name))
    return path if os.path.isfile(path) else None


def make_png(width, height, rgb):
    """A plain one-colour PNG, built by hand."""
    def chunk(kind, payload):
        return struct.pack(">I", len(payload)) + kind + payload + struct.pack(">I", zlib.crc32(kind + payload))
    row = b"\x00" + bytes(rgb) * width
    return (b"\x89PNG\r\n\x1a\n"
            + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(row * height))
            + chunk(b"IEND", b""))


def _merge(into, extra):
    for key, value in extra.items():
        if isinstance(value, list) and isinstance(into.get(key), list):
            into[key] = into[key] + value
        elif isinstance(value, dict) and isinstance(into.get(key), dict):
            into[key] = dict(into[key], **value)
        else:
            into[key] = value


def load():
    """(Re)load seed.json and every seed_<area>.json into db (lists are joined, objects merged)."""
    data = {}
    for path in [os.path.join(HERE, "seed.json")] + sorted(glob.glob(os.path.join(HERE, "seed_*.json"))):
        with open(path, encoding="utf-8") as f:
            _merge(data, json.load(f))
    with lock:
        db.clear()
        db.update(data)
        # "images": {"name.png": "#rrggbb"}: seeded pictures, generated and served like uploads
        for name, colour in db.get("images", {}).items():
            rgb = bytes.fromhex(colour.lstrip("#"))
            with open(os.path.join(UPLOAD_DIR, name), "wb") as f:
                f.write(make_png(64, 64, rgb))
