#!/usr/bin/env python3
"""Writes a plain placeholder PNG: one solid shape (rect, round or circle) of one colour.
Kept out of the app; run by hand when art is missing.
Usage: placeholder_png.py OUT.png WIDTH HEIGHT RRGGBB [rect|round|circle]"""
import struct, sys, zlib


def png(path, w, h, rgb, shape='rect'):
    r, g, b = (int(rgb[i:i + 2], 16) for i in (0, 2, 4))
    rad = min(w, h) // 4 if shape == 'round' else min(w, h) / 2.0

    def inside(x, y):
        if shape == 'rect':
            return True
        if shape == 'circle':
            return (x + .5 - w / 2.0) ** 2 + (y + .5 - h / 2.0) ** 2 <= rad * rad
        cx = min(max(x, rad), w - 1 - rad)
        cy = min(max(y, rad), h - 1 - rad)
        return (x - cx) ** 2 + (y - cy) ** 2 <= rad * rad

    raw = b''.join(b'\0' + b''.join(bytes((r, g, b, 255 if inside(x, y) else 0)) for x in range(w))
                   for y in range(h))
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    data = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0)) \
        + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b'')
    with open(path, 'wb') as f:
        f.write(data)


if __name__ == '__main__':
    a = sys.argv[1:]
    png(a[0], int(a[1]), int(a[2]), a[3], a[4] if len(a) > 4 else 'rect')
