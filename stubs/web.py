#!/usr/bin/python3
"""Stand-in of the two outside web sites the code names, on 127.0.0.1:80 (stubs/hosts points their
names here): whatismyip.com's /automation/n09230945.asp answers the caller's own address, every
other path is served from the files under stubs/www/."""
import functools
import http.server
import os

WWW = os.path.join(os.path.dirname(os.path.abspath(__file__)), "www")
IP_PATH = "/automation/n09230945.asp"


class Handler(http.server.SimpleHTTPRequestHandler):
    def do_GET(self):
        if self.path == IP_PATH:
            body = self.client_address[0].encode("ascii")
            self.send_response(200)
            self.send_header("Content-Type", "text/plain")
            self.send_header("Content-Length", str(len(body)))
            self.end_headers()
            self.wfile.write(body)
        else:
            super().do_GET()


if __name__ == "__main__":
    server = http.server.ThreadingHTTPServer(("127.0.0.1", 80), functools.partial(Handler, directory=WWW))
    server.serve_forever()
