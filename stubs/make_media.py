#!/usr/bin/env python3
"""Makes the stub server's sample media: short PCM WAV tones (8 kHz, mono, 8-bit)."""
import math, os, wave

DIR = os.path.join(os.path.dirname(os.path.abspath(__file__)), "media")
TONES = {"remote1.wav": (440, 1.5), "episode1.wav": (523, 1.0), "episode2.wav": (659, 1.5),
         "episode3.wav": (784, 2.0), "live.wav": (330, 2.0)}
RATE = 8000

for name, (hz, secs) in TONES.items():
    with wave.open(os.path.join(DIR, name), "wb") as w:
        w.setnchannels(1); w.setsampwidth(1); w.setframerate(RATE)
        w.writeframes(bytes(128 + int(60 * math.sin(2 * math.pi * hz * i / RATE))
                            for i in range(int(RATE * secs))))
