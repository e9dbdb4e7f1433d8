#!/usr/bin/env python3
"""Writes the <exclude> lines printed by ../shared/compiling-subset.py into pom.xml.

Run from the project root:  python3 ../shared/compiling-subset.py | python3 tools/set-excludes.py
"""
import re, sys

lines = [l.strip() for l in sys.stdin if l.strip().startswith("<exclude>")]
pom = open("pom.xml").read()
body = "".join(f"            {l}\n" for l in lines)
pom = re.sub(r"(<!-- EXCLUDES-BEGIN -->\n).*?(\s*<!-- EXCLUDES-END -->)", lambda m: m.group(1) + body + m.group(2).lstrip("\n"), pom, flags=re.S)
open("pom.xml", "w").write(pom)
print(f"{len(lines)} excludes written", file=sys.stderr)
