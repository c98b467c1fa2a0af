#!/usr/bin/env python3
"""Writes res/values/public.xml: each resource that the res folders define, pinned to its id in R.java.

Usage: public_xml.py R.java app-res [library-res ...]   (the file goes to app-res/values/public.xml)
aapt gives an unpinned resource the lowest free id of its type, which would not match R.java.
"""
import os, re, sys
import xml.etree.ElementTree as ET

r_java, res_dirs = sys.argv[1], sys.argv[2:]
ids, kind = {}, None
for line in open(r_java, encoding="utf-8"):
    m = re.match(r"\s*public static final class (\w+) \{", line)
    if m:
        kind = m.group(1)
    m = re.match(r"\s*public static final int (\w+) = (0x[0-9a-fA-F]+|\d+);", line)
    if m and kind != "styleable":
        ids[(kind, m.group(1))] = int(m.group(2), 0)

defined = set()
for res in res_dirs:
    for folder in os.listdir(res):
        kind = folder.split("-")[0]
        for name in os.listdir(os.path.join(res, folder)):
            if kind != "values":
                defined.add((kind, name.split(".")[0]))
            elif name != "public.xml":
                for e in ET.parse(os.path.join(res, folder, name)).getroot().iter():
                    tag = {"string-array": "array", "integer-array": "array", "declare-styleable": None,
                           "item": e.get("type"), "resources": None}.get(e.tag, e.tag)
                    if tag and e.get("name"):
                        defined.add((tag, e.get("name")))

out = ['<?xml version="1.0" encoding="utf-8"?>', "<!-- made by tools/public_xml.py at each build -->", "<resources>"]
out += ['    <public type="%s" name="%s" id="0x%08x" />' % (k, n, ids[(k, n)]) for k, n in sorted(defined) if (k, n) in ids]
out.append("</resources>\n")
with open(os.path.join(res_dirs[0], "values", "public.xml"), "w", encoding="utf-8") as f:
    f.write("\n".join(out))
