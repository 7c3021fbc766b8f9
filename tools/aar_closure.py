#!/usr/bin/env python3
"""Compute the transitive closure of Android (AAR/JAR) Maven dependencies the way Gradle
would (highest version wins, strict ranges taken as their version), reading POMs from
~/.m2 or Maven Central, and print a flat <dependency> block with the real <type>
(from each POM's <packaging>) and a wildcard exclusion, so Maven never sees the
type-less AAR references that older Gradle-published POMs contain.
Usage: aar_closure.py g:a:v [g:a:v ...]  (roots; optionally g:a:v:scope)"""
import os, re, sys, urllib.request, xml.etree.ElementTree as ET
CENTRAL = "https://repo1.maven.org/maven2"
M2 = os.path.expanduser("~/.m2/repository")
NS = "{http://maven.apache.org/POM/4.0.0}"

def pom_text(g, a, v):
    rel = f"{g.replace('.', '/')}/{a}/{v}/{a}-{v}.pom"
    loc = os.path.join(M2, rel)
    if os.path.exists(loc):
        return open(loc, encoding="utf-8").read()
    cache = os.path.join(os.path.dirname(os.path.abspath(__file__)), ".pomcache", rel)
    if os.path.exists(cache):
        return open(cache, encoding="utf-8").read()
    try:
        data = urllib.request.urlopen(f"{CENTRAL}/{rel}").read().decode("utf-8")
    except Exception as e:
        return None
    os.makedirs(os.path.dirname(cache), exist_ok=True)
    open(cache, "w", encoding="utf-8").write(data)
    return data

def t(e, name):
    x = e.find(NS + name)
    return x.text.strip() if x is not None and x.text else None

_cache = {}
def pom(g, a, v):
    k = (g, a, v)
    if k not in _cache:
        txt = pom_text(g, a, v)
        if txt is None:
            return None
        root = ET.fromstring(txt)
        props = {}
        pe = root.find(NS + "properties")
        if pe is not None:
            for c in pe:
                props[c.tag.replace(NS, "")] = (c.text or "").strip()
        props["project.version"] = v
        def sub(s):
            return re.sub(r"\$\{([^}]+)\}", lambda m: props.get(m.group(1), m.group(0)), s) if s else s
        deps = []
        de = root.find(NS + "dependencies")
        if de is not None:
            for d in de.findall(NS + "dependency"):
                scope = t(d, "scope") or "compile"
                if scope in ("test", "provided", "system") or (t(d, "optional") == "true"):
                    continue
                deps.append((sub(t(d, "groupId")), sub(t(d, "artifactId")), sub(t(d, "version")), scope))
        _cache[k] = (t(root, "packaging") or "jar", deps)
    return _cache[k]

def vkey(v):
    parts = re.split(r"[.\-]", v)
    out = []
    for p in parts:
        if p.isdigit(): out.append((2, int(p), ""))
        else:
            q = {"alpha": 0, "beta": 1, "rc": 2}.get(re.sub(r"\d+", "", p.lower()), -1)
            n = re.sub(r"\D", "", p)
            out.append((0, q, int(n) if n else 0))
    out.append((1, 0, ""))  # release > pre-release of same numbers
    return out

def clean(v):
    m = re.match(r"^[\[(]([^,\])]+)", v or "")
    return m.group(1) if m else v

def main(roots):
    best, scope = {}, {}
    rootl = []
    for r in roots:
        x = r.split(":")
        rootl.append((x[0], x[1], x[2], x[3] if len(x) > 3 else "compile"))
    while True:
        before = dict(best)
        seen, stack, missing = set(), list(rootl), set()
        newscope = {}
        while stack:
            g, a, v, sc = stack.pop()
            v = clean(v)
            k = (g, a)
            if k not in best or vkey(v) > vkey(best[k]):
                best[k] = v
            if newscope.get(k) != "compile":
                newscope[k] = sc
            node = (g, a, best[k], sc)
            if node in seen: continue
            seen.add(node)
            pm = pom(g, a, best[k])
            if pm is None:
                missing.add(f"{g}:{a}:{best[k]}"); continue
            for dg, da, dv, _ in pm[1]:
                if dv: stack.append((dg, da, dv, sc))
        scope = newscope
        if best == before: break
    missing = [m for m in missing if best[tuple(m.split(":")[:2])] == m.split(":")[2]]
    if missing:
        sys.exit("NOT ON CENTRAL: " + ", ".join(sorted(missing)))
    for (g, a) in sorted(best):
        if (g, a) not in scope:  # reached only through a version that lost to a newer one
            continue
        v = best[(g, a)]
        pk = pom(g, a, v)[0]
        typ = "" if pk in ("jar", "bundle") else f"<type>{pk}</type>"
        sc = scope[(g, a)]
        scx = "" if sc == "compile" else f"<scope>{sc}</scope>"
        print(f"    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>{typ}{scx}"
              f"<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>")

if __name__ == "__main__":
    main(sys.argv[1:])
