#!/usr/bin/env python3
"""Build step (exec-maven-plugin, generate-sources): what Maven cannot do for an Android app.

- target/src: src/main/java less the files and folders listed in out-of-build.txt (argument 1),
  with stubs/ (the stand-ins for outside code that can't be had).
- The AARs that Maven resolved (target/aars.txt, target/test-aars.txt): their classes.jar and
  libs/*.jar unpacked into target/classes (test-only ones into target/test-classes), their res/
  copied and rewritten for Debian's aapt v1 (API 29 framework).
- aapt packages src/main/res with the libraries' res into target/resources.ap_; R classes are
  written to target/gen for the app, for vn.dalrarix.sdk and for each library package.
- Robolectric's test_config.properties.
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile

T = "target"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP = "vn.dalrarix.VOALearningEnglish"
EXTRA = ["vn.dalrarix.sdk"]


def sources():
    out = [l.strip().rstrip("/") for l in open(sys.argv[1]) if l.strip() and not l.startswith("#")]
    dst = os.path.join(T, "src")
    shutil.rmtree(dst, ignore_errors=True)
    for base in ("src/main/java", "stubs"):
        for d, _, files in os.walk(base):
            for f in files:
                rel = os.path.relpath(os.path.join(d, f), base)
                if base == "src/main/java" and any(rel == o or rel.startswith(o + "/") for o in out):
                    continue
                os.makedirs(os.path.join(dst, os.path.dirname(rel)), exist_ok=True)
                shutil.copy(os.path.join(base, rel), os.path.join(dst, rel))


def aar_list(name):
    p = os.path.join(T, name)
    return [x for x in open(p).read().strip().split(os.pathsep) if x] if os.path.exists(p) else []


def framework_names():
    dump = subprocess.run(["aapt", "dump", "resources", FRAMEWORK], capture_output=True, text=True).stdout
    return set(re.findall(r"android:(\w+/\w+):", dump))


def newer_framework_attrs(known):
    """A stand-in `android` package (id 0x01) with the public attrs added after API 29, each at its
    real id as android.R.attr of the android-all jar gives it, so that library resources keep them."""
    jar = sys.argv[2]
    out = subprocess.run(["javap", "-constants", "-classpath", jar, "android.R$attr"], capture_output=True, text=True).stdout
    attrs = {n: int(v) for n, v in re.findall(r"static final int (\w+) = (-?\d+);", out) if f"attr/{n}" not in known}
    stub = os.path.join(T, "android-stub")
    os.makedirs(os.path.join(stub, "res", "values"), exist_ok=True)
    open(os.path.join(stub, "AndroidManifest.xml"), "w").write('<manifest package="android"/>')
    fmt = "reference|string|color|float|integer|boolean|dimension|fraction"
    with open(os.path.join(stub, "res", "values", "attrs.xml"), "w") as f:
        f.write("<resources>" + "".join(f'<attr name="{n}" format="{fmt}"/><public type="attr" name="{n}" id="0x{v:08x}"/>'
                                        for n, v in sorted(attrs.items())) + "</resources>")
    subprocess.run(["aapt", "package", "-f", "-x", "-M", os.path.join(stub, "AndroidManifest.xml"), "-S",
                    os.path.join(stub, "res"), "-F", os.path.join(T, "android-stub.apk")], check=True,
                   capture_output=True)
    return {f"attr/{n}" for n in attrs}


def rewrite(text, known, macros):
    def ok_ref(m):
        return f"{m.group(1)}/{m.group(2)}" in known
    text = re.sub(r"@macro/(\w+)", lambda m: macros.get(m.group(1), m.group(0)), text)
    text = re.sub(r"\s*<macro [^>]*>.*?</macro>", "", text, flags=re.S)
    text = re.sub(r"<id name=\"(\w+)\"\s*/>", r'<item type="id" name="\1"/>', text)
    text = re.sub(r"<id name=\"(\w+)\"\s*>\s*</id>", r'<item type="id" name="\1"/>', text)
    text = re.sub(r"<dimen name=\"(\w+)\">([\d.]+%)</dimen>", r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
    # framework names that API 29 lacks: drop the attribute, item or reference that uses them
    unknown = lambda t, n: f"{t}/{n}" not in known
    text = re.sub(r"\s+android:(\w+)=\"[^\"]*\"", lambda m: "" if unknown("attr", m.group(1)) else m.group(0), text)
    text = re.sub(r"\s*<item name=\"android:(\w+)\"[^>]*?(/>|>.*?</item>)",
                  lambda m: "" if unknown("attr", m.group(1)) else m.group(0), text, flags=re.S)
    text = re.sub(r"\s*<attr [^>]*?name=\"android:(\w+)\"[^>]*?(/>|>.*?</attr>)",
                  lambda m: "" if unknown("attr", m.group(1)) else re.sub(r"\s+format=\"[^\"]*\"", "", m.group(0)),
                  text, flags=re.S)
    text = re.sub(r"\s*<(item|color)[^>]*>[^<]*[@?]android:(?:attr/)?(\w+)/(\w+)[^<]*</\1>",
                  lambda m: m.group(0) if ok_ref(re.match(r".*[@?]android:(?:attr/)?(\w+)/(\w+)", m.group(0), re.S)) else "",
                  text)
    text = re.sub(r"\s+[\w:]+=\"[@?]android:(\w+)/(\w+)\"", lambda m: m.group(0) if ok_ref(m) else "", text)
    # one attr twice in one styleable
    def dedupe(m):
        seen = set()
        def one(a):
            if a.group(1) in seen:
                return ""
            seen.add(a.group(1))
            return a.group(0)
        return re.sub(r"\s*<attr [^>]*?name=\"([\w:]+)\"[^>]*?(/>|>.*?</attr>)", one, m.group(0), flags=re.S)
    return re.sub(r"<declare-styleable.*?</declare-styleable>", dedupe, text, flags=re.S)


def library_res(aar, index, known):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(T, "aar-res", f"{index:03d}-{name}")
    z = zipfile.ZipFile(aar)
    pkg = re.search(r'package="([\w.]+)"', z.read("AndroidManifest.xml").decode()).group(1)
    symbols = z.read("R.txt").decode() if "R.txt" in z.namelist() else ""
    res = [n for n in z.namelist() if n.startswith("res/") and not n.endswith("/")]
    if not res:
        return None, pkg, symbols
    if not os.path.exists(out + ".done2"):
        shutil.rmtree(out, ignore_errors=True)
        macros = {}
        for n in res:
            if n.endswith(".xml") and "/values" in n:
                for m in re.finditer(r"<macro name=\"(\w+)\">(.*?)</macro>", z.read(n).decode()):
                    macros[m.group(1)] = m.group(2)
        for n in res:
            folder = n.split("/")[1]
            if any(re.fullmatch(r"v(\d+)", q) and int(q[1:]) > 29 for q in folder.split("-")):
                continue
            data = z.read(n)
            if n.endswith(".xml"):
                data = rewrite(data.decode(), known, macros).encode()
            os.makedirs(os.path.join(out, os.path.dirname(n)), exist_ok=True)
            open(os.path.join(out, n), "wb").write(data)
        ids = sorted(set(re.findall(r"^int id (\w+) ", symbols, re.M)))
        os.makedirs(os.path.join(out, "res/values"), exist_ok=True)
        with open(os.path.join(out, "res/values/zz_declared_ids.xml"), "w") as f:
            f.write("<resources>" + "".join(f'<item type="id" name="{i}"/>' for i in ids) + "</resources>")
        open(out + ".done2", "w").close()
    return os.path.join(out, "res"), pkg, symbols


def unpack_classes(aar, dest):
    mark = os.path.join(T, "aar-classes", os.path.basename(aar) + "." + os.path.basename(dest))
    if os.path.exists(mark):
        return
    z = zipfile.ZipFile(aar)
    for n in z.namelist():
        if n == "classes.jar" or (n.startswith("libs/") and n.endswith(".jar")):
            import io
            zipfile.ZipFile(io.BytesIO(z.read(n))).extractall(dest)
    os.makedirs(os.path.dirname(mark), exist_ok=True)
    open(mark, "w").close()


def r_class(pkg, rows, path):
    by_type = {}
    for r in rows:
        by_type.setdefault(r[1], []).append(r)
    body = []
    for t, rs in sorted(by_type.items()):
        fields = "".join(f"    public static final {k} {n} = {'new int[]' + v if k == 'int[]' else v};\n"
                         for k, _, n, v in rs)
        body.append(f"  public static final class {t} {{\n{fields}  }}\n")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    open(path, "w").write(f"package {pkg};\n\npublic final class R {{\n{''.join(body)}}}\n")


def parse_symbols(text):
    return [m.groups() for m in re.finditer(r"^(int\[\]|int) (\w+) (\w+) (.*)$", text, re.M)]


def main():
    sources()
    compile_aars = aar_list("aars.txt")
    test_aars = [a for a in aar_list("test-aars.txt") if a not in compile_aars]
    for a in compile_aars:
        unpack_classes(a, os.path.join(T, "classes"))
    for a in test_aars:
        unpack_classes(a, os.path.join(T, "test-classes"))
    known = framework_names()
    known |= newer_framework_attrs(known)
    libs = [library_res(a, i, known) for i, a in enumerate(compile_aars)]
    gen = os.path.join(T, "gen")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", "src/main/AndroidManifest.xml", "-I", FRAMEWORK, "-I", os.path.join(T, "android-stub.apk"), "-J", gen, "-F", os.path.join(T, "resources.ap_"),
           "-S", "src/main/res"]
    for res, _, _ in libs:
        if res:
            cmd += ["-S", res]
    if os.path.isdir("src/main/assets"):
        cmd += ["-A", "src/main/assets"]
    cmd += ["--output-text-symbols", T]
    r = subprocess.run(cmd, capture_output=True, text=True)
    errors = [l for l in r.stderr.splitlines() if "error" in l.lower() or "ERROR" in l]
    if r.returncode:
        sys.stderr.write(r.stderr)
        sys.exit("aapt failed")
    if errors:
        sys.stderr.write("\n".join(errors[:20]) + "\n")
    final = parse_symbols(open(os.path.join(T, "R.txt")).read())
    index = {(t, n): (k, t, n, v) for k, t, n, v in final}
    for pkg in EXTRA:
        r_class(pkg, final, os.path.join(gen, *pkg.split("."), "R.java"))
    done = {APP, *EXTRA}
    per_pkg = {}
    for _, pkg, symbols in libs:
        if pkg in done:
            continue
        per_pkg.setdefault(pkg, {}).update({(t, n): index[(t, n)] for _, t, n, _ in parse_symbols(symbols)
                                            if (t, n) in index})
    for pkg, rows in per_pkg.items():
        r_class(pkg, list(rows.values()), os.path.join(gen, *pkg.split("."), "R.java"))
    cfg = os.path.join(T, "test-classes", "com", "android", "tools")
    os.makedirs(cfg, exist_ok=True)
    here = os.path.abspath(".")
    with open(os.path.join(cfg, "test_config.properties"), "w") as f:
        f.write(f"android_merged_manifest={here}/src/main/AndroidManifest.xml\n"
                f"android_resource_apk={here}/{T}/resources.ap_\n"
                f"android_custom_package={APP}\n")


main()
