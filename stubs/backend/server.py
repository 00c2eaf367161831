# Stand-in for the Runnerz web service and Google's directions service: one process answering every placeholder host over http (127.0.0.1:80) and https (127.0.0.1:443), routed by path alone.
# Start (as root):  python3 stubs/backend/server.py
# Handlers live in handlers_<area>.py (imported here automatically) and register with core.route("group/name").
import glob
import importlib
import json
import mimetypes
import os
import ssl
import sys
import threading
import traceback
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote, unquote_to_bytes, urlsplit

import core

HERE = os.path.dirname(os.path.abspath(__file__))


def decode(raw):
    try:
        return raw.decode("utf-8")
    except UnicodeDecodeError:
        return raw.decode("latin-1")  # httpclient's UrlEncodedFormEntity defaults to ISO-8859-1


def parse_form(text, params):
    for pair in text.split("&"):
        if pair:
            key, _, value = pair.partition("=")
            params[decode(unquote_to_bytes(key.replace("+", " ")))] = decode(unquote_to_bytes(value.replace("+", " ")))


def header_param(header, name):
    """Value of name="..." (or name=...) in a header such as Content-Disposition."""
    for piece in header.split(";"):
        key, _, value = piece.strip().partition("=")
        if key.lower() == name:
            return value.strip().strip('"')
    return None


def parse_multipart(body, content_type, params, files):
    boundary = header_param(content_type, "boundary")
    if not boundary:
        return
    for part in body.split(b"--" + boundary.encode("latin-1"))[1:]:
        if part.startswith(b"--"):
            break
        head, _, data = part.lstrip(b"\r\n").partition(b"\r\n\r\n")
        if data.endswith(b"\r\n"):
            data = data[:-2]
        headers = {}
        for line in head.decode("latin-1").split("\r\n"):
            key, _, value = line.partition(":")
            headers[key.strip().lower()] = value.strip()
        disposition = headers.get("content-disposition", "")
        name = header_param(disposition, "name")
        filename = header_param(disposition, "filename")
        if name is None:
            continue
        if filename is not None:
            files[name] = (filename, data)
        else:
            params[name] = decode(data)


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def setup(self):
        super().setup()
        if isinstance(self.connection, ssl.SSLSocket):
            self.connection.do_handshake()

    def read_body(self):
        if "chunked" in self.headers.get("Transfer-Encoding", "").lower():
            body = b""
            while True:
                size = int(self.rfile.readline().split(b";")[0].strip() or b"0", 16)
                if size == 0:
                    while self.rfile.readline() not in (b"\r\n", b"\n", b""):
                        pass
                    return body
                body += self.rfile.read(size)
                self.rfile.readline()
        return self.rfile.read(int(self.headers.get("Content-Length") or 0))

    def send(self, status, body, content_type="application/json; charset=utf-8"):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def send_json(self, status, obj):
        self.send(status, json.dumps(obj).encode("ascii"))

    def do_HEAD(self):
        self.do_GET()

    def do_GET(self):
        self.handle_any(b"")

    def do_POST(self):
        self.handle_any(self.read_body())

    def handle_any(self, body):
        url = urlsplit(self.path)
        path = unquote(url.path)
        if path == "/__reset" and self.command == "POST":
            core.load()
            return self.send_json(200, core.ok(message="Data reloaded from the seed"))
        for folder in ("/uploads/", "/profile_pics/"):
            if path.startswith(folder):
                stored = core.stored_file(path[len(folder):])
                if not stored:
                    return self.send_json(404, core.fail("No such file"))
                with open(stored, "rb") as f:
                    data = f.read()
                return self.send(200, data, mimetypes.guess_type(stored)[0] or "application/octet-stream")

        key = path.strip("/")
        if key.startswith("web_services/"):
            key = key[len("web_services/"):]
        handler = core.ROUTES.get(key)
        if handler is None:
            print("!! no handler for %s %s" % (self.command, path), file=sys.stderr, flush=True)
            return self.send_json(404, core.fail("Unknown service: " + path))

        params, files = {}, {}
        parse_form(url.query, params)
        content_type = self.headers.get("Content-Type", "")
        if content_type.lower().startswith("multipart/form-data"):
            parse_multipart(body, content_type, params, files)
        elif body:
            parse_form(body.decode("latin-1"), params)
        try:
            with core.lock:
                answer = handler(params, files)
        except core.Fail as e:
            answer = core.fail(str(e))
        except Exception as e:
            traceback.print_exc()
            return self.send_json(500, core.fail("Server error: %s" % e))
        if isinstance(answer, tuple):  # (content type, bytes): a file such as an invoice PDF
            return self.send(200, answer[1], answer[0])
        self.send_json(200, answer)


class TLSServer(ThreadingHTTPServer):
    daemon_threads = True

    def __init__(self, address, handler, context):
        super().__init__(address, handler)
        self.context = context

    def get_request(self):
        sock, addr = self.socket.accept()
        # the handshake runs in the request's own thread (Handler.setup)
        return self.context.wrap_socket(sock, server_side=True, do_handshake_on_connect=False), addr


def main():
    sys.path.insert(0, HERE)
    for path in sorted(glob.glob(os.path.join(HERE, "handlers_*.py"))):
        importlib.import_module(os.path.basename(path)[:-3])
    core.load()

    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(os.path.join(HERE, "server.pem"))
    address = os.environ.get("RUNNERZ_BACKEND_ADDR", "127.0.0.1")  # another loopback address for a second checkout
    plain = ThreadingHTTPServer((address, 80), Handler)
    plain.daemon_threads = True
    secure = TLSServer((address, 443), Handler, context)
    threading.Thread(target=secure.serve_forever, daemon=True).start()
    print("Runnerz backend stand-in listening on http://" + address + ":80 and https://" + address + ":443 "
          "(%d routes, uploads in %s)" % (len(core.ROUTES), core.UPLOAD_DIR), flush=True)
    try:
        plain.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
