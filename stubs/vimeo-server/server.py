#!/usr/bin/env python3
"""Stand-in for the Vimeo API (api.vimeo.com) that the app's Vimeo client calls.

Serves the videos listed in videos.json:
  GET /videos/<id> and /me/videos/<id>  video metadata (pictures, files, play.progressive, download)
  GET /files/<name>                     a video or picture file from the media folder
Usage: python3 server.py [port] [--media DIR]   (port defaults to 8766; DIR to src/main/res/raw)
"""
import argparse
import json
import mimetypes
import os
import re
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import quote, unquote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
VIDEO_PATH = re.compile(r"^/(?:me/)?videos/([0-9]+)/?$")


def load_videos(path):
    with open(path, encoding="utf-8") as f:
        return {str(v["id"]): v for v in json.load(f)["videos"]}


class VimeoHandler(BaseHTTPRequestHandler):
    videos = {}
    media_dir = ""

    def do_GET(self):
        self.handle_request(send_body=True)

    def do_HEAD(self):
        self.handle_request(send_body=False)

    def handle_request(self, send_body):
        path = unquote(urlsplit(self.path).path)
        match = VIDEO_PATH.match(path)
        if match:
            video = self.videos.get(match.group(1))
            if video is None:
                self.send_json(404, {"error": "The requested video couldn't be found."}, send_body)
            else:
                self.send_json(200, self.video_json(video), send_body)
        elif path.startswith("/files/"):
            self.send_file(path[len("/files/"):], send_body)
        else:
            self.send_json(404, {"error": "Unknown path " + path}, send_body)

    def base_url(self):
        host = self.headers.get("Host") or "%s:%d" % self.server.server_address[:2]
        return "http://" + host

    def file_link(self, name):
        return self.base_url() + "/files/" + quote(name)

    def file_size(self, name):
        file_path = os.path.join(self.media_dir, name)
        return os.path.getsize(file_path) if os.path.isfile(file_path) else None

    def video_json(self, video):
        vid = str(video["id"])
        width, height = video.get("width", 0), video.get("height", 0)
        link = self.file_link(video["file"])
        size = self.file_size(video["file"])
        mime = mimetypes.guess_type(video["file"])[0] or "video/mp4"
        rendition = {"quality": "sd", "type": mime, "width": width, "height": height, "link": link,
                     "size": size, "public_name": "SD %dp" % height}
        picture = video.get("picture")
        sizes = [{"width": width, "height": height, "link": self.file_link(picture)}] if picture else []
        return {
            "uri": "/videos/" + vid,
            "name": video.get("name", ""),
            "duration": video.get("duration", 0),
            "width": width,
            "height": height,
            "link": self.base_url() + "/videos/" + vid,
            "pictures": {"uri": "/videos/%s/pictures" % vid, "active": bool(sizes), "sizes": sizes},
            "files": [dict(rendition)],
            "play": {"status": "playable", "progressive": [dict(rendition)]},
            "download": [dict(rendition)],
        }

    def send_json(self, status, body, send_body):
        data = json.dumps(body).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/vnd.vimeo.video+json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        if send_body:
            self.wfile.write(data)

    def send_file(self, name, send_body):
        file_path = os.path.join(self.media_dir, os.path.basename(name))
        if not os.path.isfile(file_path):
            self.send_json(404, {"error": "Unknown file " + name}, send_body)
            return
        with open(file_path, "rb") as f:
            data = f.read()
        self.send_response(200)
        self.send_header("Content-Type", mimetypes.guess_type(file_path)[0] or "application/octet-stream")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        if send_body:
            self.wfile.write(data)


def main():
    parser = argparse.ArgumentParser(description="Vimeo-like API server for the app")
    parser.add_argument("port", nargs="?", type=int, default=8766)
    parser.add_argument("--media", default=os.path.join(HERE, "..", "..", "src", "main", "res", "raw"))
    parser.add_argument("--videos", default=os.path.join(HERE, "videos.json"))
    args = parser.parse_args()
    VimeoHandler.videos = load_videos(args.videos)
    VimeoHandler.media_dir = os.path.abspath(args.media)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), VimeoHandler)
    print("Vimeo stand-in on http://127.0.0.1:%d/ (%d videos)" % (args.port, len(VimeoHandler.videos)), flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
