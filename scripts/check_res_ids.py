#!/usr/bin/env python3
"""After scripts/aapt.sh: every numeric resource id in the code must name a resource of the type its
type byte says (res/values/public.xml pins them), and every R.<type>.<name> must exist.
Run from the project root. Exits 1 on a fault."""
import glob, re, sys

TYPES = {0x05: 'color', 0x07: 'drawable', 0x08: 'id', 0x0b: 'layout', 0x0c: 'menu', 0x10: 'string', 0x11: 'style'}
res, names = {}, set()
for line in open('target/R.txt'):
    p = line.split()
    if p[1] != 'styleable':
        res[int(p[3], 16)] = p[1]
        names.add(p[1] + '.' + p[2])
bad = []
for f in glob.glob('src/main/java/**/*.java', recursive=True):
    if 'R$drawable' in f:
        continue
    text = open(f, encoding='utf-8', errors='replace').read()
    for n, line in enumerate(text.split('\n'), 1):
        for m in re.findall(r'\b(21\d{8})\b', line):
            v = int(m)
            if 0x7f000000 <= v <= 0x7fffffff and res.get(v) != TYPES.get((v >> 16) & 0xff):
                bad.append('%s:%d: %s is %s' % (f, n, hex(v), res.get(v)))
    for t, name in re.findall(r'(?<![\w.])(?:[\w.]*\.)?R\.([a-z]+)\.(\w+)', text):
        if t + '.' + name not in names and not re.search(r'\bandroid\.R\.%s\.%s\b' % (t, name), text):
            bad.append('%s: R.%s.%s missing' % (f, t, name))
print('\n'.join(bad) or 'all resource ids resolve')
sys.exit(1 if bad else 0)
