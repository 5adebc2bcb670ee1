#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): unpacks each AAR that Maven copied into
<target>/aars, puts its classes into <target>/classes for javac, and runs Debian's aapt once over
src/main/res and every AAR's res/, writing R.java for the app and each library into <gen> and the
resource package <target>/resources.ap_. Then it writes the test config that tells Robolectric
where the app's resources and manifest are.

usage: build-resources.py <target dir> <gen dir>"""
import os, re, subprocess, sys, zipfile

target, gen = (os.path.abspath(a) for a in sys.argv[1:3])
root = os.path.dirname(os.path.abspath(__file__))
manifest = os.path.join(root, "src/main/AndroidManifest.xml")
classes = os.path.join(target, "classes")
os.makedirs(classes, exist_ok=True)
os.makedirs(gen, exist_ok=True)

res_dirs, packages = [], []
aars = os.path.join(target, "aars")
for name in sorted(os.listdir(aars)):
    if not name.endswith(".aar"):
        continue
    out = os.path.join(target, "aar", name[:-4])
    with zipfile.ZipFile(os.path.join(aars, name)) as aar:
        aar.extractall(out)
    for dirpath, _, files in os.walk(out):
        for f in files:
            if f.endswith(".jar") and (f == "classes.jar" or os.path.basename(dirpath) == "libs"):
                with zipfile.ZipFile(os.path.join(dirpath, f)) as jar:
                    jar.extractall(classes, [m for m in jar.namelist() if not m.startswith("META-INF/")])
    res = os.path.join(out, "res")
    if os.path.isdir(res) and os.listdir(res):
        res_dirs.append(res)
        with open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8") as m:
            packages.append(re.search(r'package="([^"]+)"', m.read()).group(1))

ap = os.path.join(target, "resources.ap_")
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay",
       "-M", manifest, "-S", os.path.join(root, "src/main/res")]
for res in res_dirs:
    cmd += ["-S", res]
cmd += ["-I", "/usr/share/android-framework-res/framework-res.apk", "-J", gen, "-F", ap]
extra = [p for p in dict.fromkeys(packages) if p != "com.sydato.android"]
if extra:
    cmd += ["--extra-packages", ":".join(extra)]
subprocess.run(cmd, check=True)

config = os.path.join(target, "test-classes/com/android/tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w", encoding="utf-8") as f:
    f.write("android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.sydato.android\n"
            % (ap, manifest))
