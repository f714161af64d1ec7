#!/usr/bin/env python3
"""Writes a plain sine tone as a 16-bit mono PCM WAV (res/raw sounds). Kept out of the app.
Usage: tone_wav.py OUT.wav HZ SECONDS [AMPLITUDE 0..1]"""
import math, struct, sys, wave


def tone(path, hz, seconds, amp=0.5, rate=22050):
    n = int(rate * seconds)
    fade = int(rate * 0.01)
    with wave.open(path, 'wb') as w:
        w.setnchannels(1)
        w.setsampwidth(2)
        w.setframerate(rate)
        w.writeframes(b''.join(
            struct.pack('<h', int(32767 * amp * min(1.0, i / fade, (n - i) / fade)
                                  * math.sin(2 * math.pi * hz * i / rate)))
            for i in range(n)))


if __name__ == '__main__':
    a = sys.argv[1:]
    tone(a[0], float(a[1]), float(a[2]), float(a[3]) if len(a) > 3 else 0.5)
