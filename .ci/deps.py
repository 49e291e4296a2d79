#!/usr/bin/env python3
"""Computes the flat, pinned dependency closure that pom.xml lists between its DEPS markers.

AndroidX POMs name their AAR dependencies without <type>aar</type>, so Maven cannot resolve them
transitively. This script walks the POMs itself (fetching them with Maven, without transitivity),
lets the highest version win, aligns the groups that Gradle metadata would align, and rewrites the
block. Run it after changing ROOTS:  python3 .ci/deps.py
"""
import os
import re
import subprocess
import sys
import tempfile
import xml.etree.ElementTree as ET

ROOTS = [l.split() for l in open(os.path.join(os.path.dirname(__file__), "roots.txt"))
         if l.strip() and not l.startswith("#")]
REPO = os.path.expanduser("~/.m2/repository")
ALIGN = [r"androidx\.lifecycle:.*", r"androidx\.activity:.*", r"androidx\.fragment:.*", r"androidx\.savedstate:.*",
         r"org\.jetbrains\.kotlinx:kotlinx-coroutines-.*", r"org\.jetbrains\.kotlin:kotlin-stdlib.*",
         r"androidx\.core:core(-ktx)?", r"androidx\.collection:collection(-ktx|-jvm)?",
         r"androidx\.annotation:annotation(-jvm)?"]
NS = "{http://maven.apache.org/POM/4.0.0}"


def pom_path(g, a, v):
    return os.path.join(REPO, *g.split("."), a, v, f"{a}-{v}.pom")


def fetch(coords):
    coords = [c for c in coords if not os.path.exists(pom_path(*c))]
    if not coords:
        return
    deps = "".join(f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>"
                   f"<type>pom</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>"
                   f"</exclusion></exclusions></dependency>" for g, a, v in coords)
    with tempfile.TemporaryDirectory() as d:
        with open(os.path.join(d, "pom.xml"), "w") as f:
            f.write(f"<project xmlns='http://maven.apache.org/POM/4.0.0'><modelVersion>4.0.0</modelVersion>"
                    f"<groupId>t</groupId><artifactId>t</artifactId><version>1</version>"
                    f"<dependencies>{deps}</dependencies></project>")
        subprocess.run(["mvn", "-q", "-B", "-fae", "dependency:resolve"], cwd=d,
                       stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
    left = [c for c in coords if not os.path.exists(pom_path(*c))]
    if len(left) > 1:  # a missing one can stop the rest: halve until each stands alone
        fetch(left[:len(left) // 2])
        fetch(left[len(left) // 2:])


def text(e, tag):
    x = e.find(NS + tag)
    return x.text.strip() if x is not None and x.text else None


def model(g, a, v, props=None):
    """(packaging, [(g, a, v)]) of compile/runtime dependencies, with parents' properties."""
    p = pom_path(g, a, v)
    if not os.path.exists(p):
        return None
    root = ET.parse(p).getroot()
    pr = {}
    par = root.find(NS + "parent")
    managed = {}
    if par is not None:
        pg, pa, pv = text(par, "groupId"), text(par, "artifactId"), text(par, "version")
        fetch([(pg, pa, pv)])
        pm = model(pg, pa, pv)
        if pm:
            pr.update(pm[2])
            managed.update(pm[3])
            pr["project.parent.version"] = pv
    pr.update({"project.version": v, "project.groupId": g, "version": v, "pom.version": v})
    props_e = root.find(NS + "properties")
    if props_e is not None:
        for c in props_e:
            pr[c.tag.replace(NS, "")] = (c.text or "").strip()
    sub = lambda s: re.sub(r"\$\{([^}]+)\}", lambda m: pr.get(m.group(1), m.group(0)), s) if s else s
    dm = root.find(NS + "dependencyManagement/" + NS + "dependencies")
    if dm is not None:
        for d in dm:
            managed[(sub(text(d, "groupId")), sub(text(d, "artifactId")))] = sub(text(d, "version"))
    out = []
    ds = root.find(NS + "dependencies")
    for d in (ds if ds is not None else []):
        if text(d, "scope") in ("test", "provided", "system", "import") or text(d, "optional") == "true":
            continue
        dg, da = sub(text(d, "groupId")), sub(text(d, "artifactId"))
        if dg == "com.android.support":  # the old support library: its androidx successors are listed
            continue
        dv = sub(text(d, "version")) or managed.get((dg, da))
        if not dv:
            continue
        dv = dv.strip("[]()").split(",")[0]
        out.append((dg, da, dv))
    return sub(text(root, "packaging")) or "jar", out, pr, managed


def vkey(v):
    return [(0, int(x)) if x.isdigit() else (-1, x) for x in re.split(r"[.\-]", v)]


def main():
    best = {}
    todo = [tuple(r[:3]) for r in ROOTS]
    seen = set()
    while todo:
        fetch(todo)
        nxt = []
        for g, a, v in todo:
            if (g, a, v) in seen:
                continue
            seen.add((g, a, v))
            if (g, a) in best and vkey(best[(g, a)]) >= vkey(v):
                continue
            best[(g, a)] = v
            m = model(g, a, v)
            if m is None:
                print("missing", g, a, v, file=sys.stderr)
                continue
            nxt += m[1]
            if m[0] == "pom" and g.startswith(("androidx", "org.jetbrains")):
                nxt += [(g, a + "-android", v), (g, a + "-jvm", v)]
        todo = nxt
    for al in ALIGN:
        grp = [k for k in best if re.fullmatch(al, f"{k[0]}:{k[1]}")]
        top = max((best[k] for k in grp), key=vkey, default=None)
        for k in grp:
            best[k] = top
    fetch([(g, a, v) for (g, a), v in best.items()])
    rows = []
    for (g, a), v in sorted(best.items()):
        m = model(g, a, v)
        if m is None:
            print("missing", g, a, v, file=sys.stderr)
            continue
        t = {"bundle": "jar", "maven-plugin": "jar"}.get(m[0], m[0])
        if t == "pom":
            continue
        rows.append(f"    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>"
                    f"<type>{t}</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>"
                    f"</exclusion></exclusions></dependency>")
    pom = open("pom.xml").read()
    pom = re.sub(r"(<!-- DEPS -->\n).*?(\s*<!-- /DEPS -->)", lambda m: m.group(1) + "\n".join(rows) + m.group(2),
                 pom, flags=re.S)
    open("pom.xml", "w").write(pom)
    print(len(rows), "dependencies")


main()
