#!/usr/bin/env python3
"""Android resource step of the Maven build (run by exec-maven-plugin in generate-sources).

Maven puts no AAR on a class path and Debian's aapt (Android 10) is all the resource tooling
here, so this script:
  1. unpacks each AAR that target/aar-main.txt and target/aar-test.txt name (maven-dependency-plugin);
  2. copies their res/ and src/main/res/ to target/, rewriting the aapt2-era syntax aapt 1 rejects;
  3. runs one `aapt package`: R.java for the app package and the binary resource apk;
  4. writes an R for each library package, holding that AAR's R.txt symbols with the app's values;
  5. unzips each AAR's classes.jar (and libs/*.jar) into target/classes, test AARs into
     target/test-classes, so they stand first on every class path;
  6. writes com/android/tools/test_config.properties for Robolectric.

aapt 1 insists that attr is the first type (0x7f01), but the code holds anim ids of type 0x7f01 and
attr ids of type 0x7f04 as numbers. So public.xml pins those with the two type bytes exchanged, and
swap_types() exchanges them back in the resource apk (table and compiled XML) and in R.java.
"""
import os
import re
import shutil
import struct
import subprocess
import sys
import zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(BASE, "target")
APP_PACKAGE = "com.fendenia.marionnaudfrance"
MANIFEST = os.path.join(BASE, "src/main/AndroidManifest.xml")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
GEN = os.path.join(TARGET, "generated-sources/r")
APK = os.path.join(TARGET, "resources.ap_")
SWAP = (0x01, 0x04)  # attr <-> anim


def swap_id(value):
    if value >> 24 == 0x7F and (value >> 16) & 0xFF in SWAP:
        t = (value >> 16) & 0xFF
        return (value & 0xFF00FFFF) | ((SWAP[1] if t == SWAP[0] else SWAP[0]) << 16)
    return value


def swap_value(buf, pos):
    """Res_value at pos: size u16, res0 u8, dataType u8, data u32."""
    if buf[pos + 3] in (0x01, 0x02, 0x07, 0x08):
        struct.pack_into("<I", buf, pos + 4, swap_id(struct.unpack_from("<I", buf, pos + 4)[0]))


def swap_table(buf):
    header_size = struct.unpack_from("<H", buf, 2)[0]
    pos = header_size
    while pos < len(buf):
        ctype, chead, csize = struct.unpack_from("<HHI", buf, pos)
        if ctype == 0x0200:
            swap_package(buf, pos, chead, csize)
        pos += csize


def swap_package(buf, start, head, size):
    type_strings = struct.unpack_from("<I", buf, start + 8 + 4 + 256)[0]
    pool = start + type_strings
    offsets = pool + struct.unpack_from("<H", buf, pool + 2)[0]
    a, b = SWAP[0] - 1, SWAP[1] - 1
    oa, ob = struct.unpack_from("<I", buf, offsets + 4 * a)[0], struct.unpack_from("<I", buf, offsets + 4 * b)[0]
    struct.pack_into("<I", buf, offsets + 4 * a, ob)
    struct.pack_into("<I", buf, offsets + 4 * b, oa)
    pos = start + head
    while pos < start + size:
        ctype, chead, csize = struct.unpack_from("<HHI", buf, pos)
        if ctype in (0x0201, 0x0202):
            tid = buf[pos + 8]
            if tid in SWAP:
                buf[pos + 8] = SWAP[1] if tid == SWAP[0] else SWAP[0]
        if ctype == 0x0201:
            count, entries_start = struct.unpack_from("<II", buf, pos + 12)
            for i in range(count):
                off = struct.unpack_from("<I", buf, pos + chead + 4 * i)[0]
                if off == 0xFFFFFFFF:
                    continue
                e = pos + entries_start + off
                esize, eflags = struct.unpack_from("<HH", buf, e)
                if eflags & 0x0001:
                    struct.pack_into("<I", buf, e + 8, swap_id(struct.unpack_from("<I", buf, e + 8)[0]))
                    n = struct.unpack_from("<I", buf, e + 12)[0]
                    m = e + esize
                    for _ in range(n):
                        struct.pack_into("<I", buf, m, swap_id(struct.unpack_from("<I", buf, m)[0]))
                        swap_value(buf, m + 4)
                        m += 12
                else:
                    swap_value(buf, e + esize)
        pos += csize


def swap_xml(buf):
    pos = struct.unpack_from("<H", buf, 2)[0]
    while pos < len(buf):
        ctype, chead, csize = struct.unpack_from("<HHI", buf, pos)
        if ctype == 0x0180:
            for p in range(pos + chead, pos + csize, 4):
                struct.pack_into("<I", buf, p, swap_id(struct.unpack_from("<I", buf, p)[0]))
        elif ctype == 0x0102:
            ext = pos + chead
            astart, asize, acount = struct.unpack_from("<HHH", buf, ext + 8)
            for i in range(acount):
                swap_value(buf, ext + astart + i * asize + 12)
        elif ctype == 0x0104:
            swap_value(buf, pos + chead + 4)
        pos += csize


def swap_types():
    entries = []
    with zipfile.ZipFile(APK) as z:
        for info in z.infolist():
            data = bytearray(z.read(info))
            if info.filename == "resources.arsc":
                swap_table(data)
            elif info.filename.endswith(".xml") and data[:2] == b"\x03\x00":
                swap_xml(data)
            entries.append((info, bytes(data)))
    with zipfile.ZipFile(APK, "w") as z:
        for info, data in entries:
            z.writestr(info, data)
    r_java = os.path.join(GEN, APP_PACKAGE.replace(".", "/"), "R.java")
    text = open(r_java, encoding="utf-8").read()
    text = re.sub(r"0x7f0[14][0-9a-f]{4}", lambda m: "0x%08x" % swap_id(int(m.group(0), 16)), text)
    open(r_java, "w", encoding="utf-8").write(text)


def aar_paths(name):
    path = os.path.join(TARGET, name)
    if not os.path.exists(path):
        return []
    text = open(path).read().strip()
    return [p for p in text.split(os.pathsep) if p.endswith(".aar")]


def unpack(aar):
    dest = os.path.join(TARGET, "aar", os.path.basename(aar)[:-4])
    stamp = os.path.join(dest, ".stamp")
    if not os.path.exists(stamp) or os.path.getmtime(stamp) < os.path.getmtime(aar):
        shutil.rmtree(dest, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            z.extractall(dest)
        open(stamp, "w").close()
    return dest


def rewrite_values(text):
    text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id\s+name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<dimen\s+name="([^"]+)"\s*>(\s*-?[\d.]+%\s*)</dimen>',
                  r'<item type="dimen" format="fraction" name="\1">\2</item>', text)

    def styleable(m):
        return re.sub(r'<attr\s[^>]*name="android:[^>]*>',
                      lambda a: re.sub(r'\s+format="[^"]*"', "", a.group(0)), m.group(0))
    return re.sub(r"<declare-styleable.*?</declare-styleable>", styleable, text, flags=re.S)


def copy_res(src, dest):
    """Copies a res dir, leaving out -v30 and newer and rewriting what aapt 1 rejects."""
    shutil.rmtree(dest, ignore_errors=True)
    os.makedirs(dest)
    for d in sorted(os.listdir(src)):
        m = re.search(r"-v(\d+)", d)
        if m and int(m.group(1)) >= 30:
            continue
        os.makedirs(os.path.join(dest, d), exist_ok=True)
        for f in os.listdir(os.path.join(src, d)):
            s, t = os.path.join(src, d, f), os.path.join(dest, d, f)
            if not f.endswith(".xml"):
                shutil.copyfile(s, t)
                continue
            text = open(s, encoding="utf-8").read()
            if d.startswith("values"):
                text = rewrite_values(text)
            else:
                text = text.replace('"@id/', '"@+id/')
            open(t, "w", encoding="utf-8").write(text)


def manifest_package(path):
    m = re.search(r'package="([^"]+)"', open(path, encoding="utf-8").read())
    return m.group(1) if m else None


def parse_r_arrays(path):
    text = open(path, encoding="utf-8").read()
    symbols = {}
    for cls in re.finditer(r"public static final class (\w+) \{(.*?)\n    \}", text, re.S):
        entries = {}
        for m in re.finditer(r"public static final int(\[\])? (\w+)\s*=\s*(.*?);", cls.group(2), re.S):
            entries[m.group(2)] = (bool(m.group(1)), " ".join(m.group(3).split()))
        symbols[cls.group(1)] = entries
    return symbols


def library_r(package, r_txt, app_symbols):
    lines = ["package %s;" % package, "", "public final class R {"]
    by_type = {}
    for row in open(r_txt, encoding="utf-8"):
        parts = row.split()
        if len(parts) >= 3:
            by_type.setdefault(parts[1], []).append(parts[2])
    for kind, names in sorted(by_type.items()):
        have = app_symbols.get(kind, {})
        lines.append("    public static final class %s {" % kind)
        for name in sorted(set(names)):
            if name in have:
                is_array, value = have[name]
                lines.append("        public static %s %s = %s;" % ("int[]" if is_array else "int", name, value))
        lines.append("    }")
    lines.append("}")
    out = os.path.join(GEN, package.replace(".", "/"), "R.java")
    os.makedirs(os.path.dirname(out), exist_ok=True)
    open(out, "w", encoding="utf-8").write("\n".join(lines) + "\n")


def unzip_classes(aar_dir, dest):
    jars = [os.path.join(aar_dir, "classes.jar")]
    libs = os.path.join(aar_dir, "libs")
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith(".jar")]
    for jar in jars:
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                for info in z.infolist():
                    if info.filename.endswith((".class", ".kotlin_module")) or not info.filename.startswith("META-INF"):
                        z.extract(info, dest)


def main():
    main_aars = aar_paths("aar-main.txt")
    test_aars = [a for a in aar_paths("aar-test.txt") if a not in main_aars]
    lib_dirs = [unpack(a) for a in main_aars]
    res_args = []
    app_res = os.path.join(TARGET, "res/app")
    copy_res(os.path.join(BASE, "src/main/res"), app_res)
    res_args += ["-S", app_res]
    for i, d in enumerate(lib_dirs):
        if os.path.isdir(os.path.join(d, "res")):
            dest = os.path.join(TARGET, "res/lib%02d" % i)
            copy_res(os.path.join(d, "res"), dest)
            res_args += ["-S", dest]
    asset_args = []
    for d in [os.path.join(BASE, "src/main/assets")] + [os.path.join(d, "assets") for d in lib_dirs]:
        if os.path.isdir(d):
            asset_args += ["-A", d]
    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", MANIFEST] + res_args + asset_args + ["-I", FRAMEWORK, "-J", GEN, "-F", APK]
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stdout + result.stderr)
        sys.exit(result.returncode)
    swap_types()
    app_symbols = parse_r_arrays(os.path.join(GEN, APP_PACKAGE.replace(".", "/"), "R.java"))
    for d in lib_dirs:
        package = manifest_package(os.path.join(d, "AndroidManifest.xml"))
        r_txt = os.path.join(d, "R.txt")
        if package and package != APP_PACKAGE and os.path.exists(r_txt):
            library_r(package, r_txt, app_symbols)
    classes = os.path.join(TARGET, "classes")
    for d in lib_dirs:
        unzip_classes(d, classes)
    for a in test_aars:
        unzip_classes(unpack(a), os.path.join(TARGET, "test-classes"))
    config = os.path.join(TARGET, "generated-test-resources/com/android/tools/test_config.properties")
    os.makedirs(os.path.dirname(config), exist_ok=True)
    open(config, "w").write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n"
                            % (MANIFEST, APK, APP_PACKAGE))


if __name__ == "__main__":
    main()
