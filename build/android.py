#!/usr/bin/env python3
"""The Android steps of the Maven build.

unpack AAR_DIR CLASSES_DIR RES_DIR
    Takes each AAR's classes.jar and libs/*.jar into CLASSES_DIR, and a copy of its res/ into
    RES_DIR/<aar name>/res (with its package in RES_DIR/<aar name>/package), edited so that
    Debian's aapt (v1) reads it.
aapt MANIFEST APP_RES LIB_RES_DIR GEN_DIR APK TEST_CONFIG ASSETS
    Runs aapt over the app's res and every library's: R.java for the app and each library package
    into GEN_DIR, the linked resources into APK, and the properties through which Robolectric finds
    them into TEST_CONFIG.
"""
import io
import os
import re
import shutil
import subprocess
import sys
import zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def unpack(aar_dir, classes_dir, res_dir):
    os.makedirs(classes_dir, exist_ok=True)
    shutil.rmtree(res_dir, ignore_errors=True)
    os.makedirs(res_dir)
    for name in sorted(os.listdir(aar_dir)):
        if not name.endswith(".aar"):
            continue
        with zipfile.ZipFile(os.path.join(aar_dir, name)) as aar:
            for entry in aar.namelist():
                if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                    with zipfile.ZipFile(io.BytesIO(aar.read(entry))) as jar:
                        for member in jar.namelist():
                            # Kotlin's META-INF/*.kotlin_module files stay: they index top-level functions
                            if member.endswith("module-info.class") or (
                                    member.startswith("META-INF/") and not member.endswith(".kotlin_module")):
                                continue
                            jar.extract(member, classes_dir)
            package = re.search(rb'package="([^"]+)"', aar.read("AndroidManifest.xml")).group(1).decode()
            res = [e for e in aar.namelist() if e.startswith("res/") and not e.endswith("/")]
            if not res:
                continue
            out = os.path.join(res_dir, name[:-4])
            for entry in res:
                if too_new(entry.split("/")[1]):
                    continue
                path = os.path.join(out, entry)
                os.makedirs(os.path.dirname(path), exist_ok=True)
                with open(path, "wb") as f:
                    f.write(aar.read(entry))
            with open(os.path.join(out, "package"), "w") as f:
                f.write(package)
            edit(os.path.join(out, "res"))


def too_new(folder):
    """Folders qualified for API 31 and up: aapt v1 does not know their attributes."""
    m = re.search(r"-v(\d+)(?:-|$)", folder)
    return m is not None and int(m.group(1)) >= 31


def edit(res):
    """The edits that let aapt v1 read resources written for the newer aapt2."""
    macros = {}
    files = []
    for root, _, names in os.walk(res):
        for n in names:
            if n.endswith(".xml"):
                files.append(os.path.join(root, n))
    texts = {}
    for path in files:
        with open(path, encoding="utf-8") as f:
            text = f.read()
        for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', text):
            macros[m.group(1)] = m.group(2).strip()
        texts[path] = text

    def expand(value):
        while value.startswith("@macro/"):
            value = macros[value[len("@macro/"):]]
        return value

    for path, text in texts.items():
        new = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
        new = re.sub(r"@macro/([\w.]+)", lambda m: expand(m.group(0)), new)
        new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
        new = re.sub(r'\s*<attr name="android:lStar"\s*/>', "", new)
        new = re.sub(r'<attr (?:format="[^"]*" )?name="(android:translation[XYZ])"(?: format="[^"]*")?\s*/>',
                     r'<attr name="\1"/>', new)
        new = re.sub(r'<dimen name="m3_fab_corner_size">([^<]+%)</dimen>',
                     r'<item name="m3_fab_corner_size" type="dimen" format="fraction">\1</item>', new)
        base = os.path.basename(path)
        if base in ("material_clock_period_toggle.xml", "material_timepicker_dialog.xml"):
            new = re.sub(r'"@id/', '"@+id/', new)
        if new != text:
            with open(path, "w", encoding="utf-8") as f:
                f.write(new)


def aapt(manifest, app_res, lib_res_dir, gen_dir, apk, test_config, assets):
    libs = sorted(d for d in os.listdir(lib_res_dir) if os.path.isdir(os.path.join(lib_res_dir, d)))
    packages = []
    args = ["aapt", "package", "-f", "-m", "-J", gen_dir, "-M", manifest, "-S", app_res]
    for lib in libs:
        args += ["-S", os.path.join(lib_res_dir, lib, "res")]
        with open(os.path.join(lib_res_dir, lib, "package")) as f:
            package = f.read().strip()
        if package not in packages:
            packages.append(package)
    args += ["-I", FRAMEWORK, "--auto-add-overlay", "--extra-packages", ":".join(packages), "-F", apk]
    os.makedirs(gen_dir, exist_ok=True)
    os.makedirs(os.path.dirname(apk), exist_ok=True)
    os.makedirs(assets, exist_ok=True)
    subprocess.run(args, check=True)
    for root, _, names in os.walk(gen_dir):
        if "R.java" in names:
            restore_lstar(os.path.join(root, "R.java"))
    app_package = re.search(r'package="([^"]+)"', open(manifest).read()).group(1)
    os.makedirs(os.path.dirname(test_config), exist_ok=True)
    with open(test_config, "w") as f:
        f.write(f"android_resource_apk={apk}\n")
        f.write(f"android_merged_manifest={manifest}\n")
        f.write(f"android_merged_assets={assets}\n")
        f.write(f"android_custom_package={app_package}\n")


def restore_lstar(path):
    """Puts android:lStar back into the ColorStateListItem styleable, whose index androidx.core reads.

    The framework-res that aapt links against predates lStar (API 31), so its declaration was dropped
    from core's values; the id comes from android.R of the API that the code compiles against.
    """
    with open(path, encoding="utf-8") as f:
        text = f.read()
    m = re.search(r"int\[\] ColorStateListItem = \{([^}]*)\};", text)
    if m is None or "lStar" in m.group(1):
        return
    ids = [v.strip() for v in m.group(1).split(",") if v.strip()]
    at = sum(1 for v in ids if v.startswith("0x01"))
    ids.insert(at, "android.R.attr.lStar")
    text = text[:m.start(1)] + " " + ", ".join(ids) + " " + text[m.end(1):]

    def shift(f):
        index = int(f.group(2))
        return f"{f.group(1)}{index + 1 if index >= at else index};"
    text = re.sub(r"(public static final int ColorStateListItem_\w+ = )(\d+);", shift, text)
    text = text.replace("public static final int[] ColorStateListItem = {",
                        f"public static final int ColorStateListItem_android_lStar = {at};\n"
                        "        public static final int[] ColorStateListItem = {")
    with open(path, "w", encoding="utf-8") as f:
        f.write(text)


if __name__ == "__main__":
    step, rest = sys.argv[1], sys.argv[2:]
    {"unpack": unpack, "aapt": aapt}[step](*rest)
