# Transfer service stand-in: keeps each POSTed "files" part for a GET of its link
import email, sys
from http.server import BaseHTTPRequestHandler, HTTPServer

kept = {}

class Handler(BaseHTTPRequestHandler):
    def reply(self, body):
        self.send_response(404 if body is None else 200)
        self.end_headers()
        self.wfile.write(body or b"")

    def do_POST(self):
        form = self.headers.as_bytes() + self.rfile.read(int(self.headers["Content-Length"]))
        for part in email.message_from_bytes(form).walk():
            if part.get_param("name", header="content-disposition") == "files":
                path = f"/{len(kept)}/{part.get_filename()}"
                kept[path] = part.get_payload(decode=True)
                return self.reply(f"http://{self.headers['Host']}{path}".encode())
        self.reply(None)

    def do_GET(self):
        self.reply(kept.get(self.path))

HTTPServer(("localhost", int((sys.argv + ["8080"])[1])), Handler).serve_forever()
