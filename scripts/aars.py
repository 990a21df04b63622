#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): puts the AARs' classes on the class path and links
the app's resources with Debian's aapt into R classes and target/resources.ap_.

- every AAR in target/aars: classes.jar and libs/*.jar go into target/classes; its res/ and package
  name go to aapt (after the aapt1 fixes below);
- every AAR in target/aars-classes: classes only;
- writes target/cp.txt (compile class path) and Robolectric's test_config.properties.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
target = os.path.join(base, "target")
classes = os.path.join(target, "classes")
unpacked = os.path.join(target, "aar")
gen = os.path.join(target, "generated-sources", "r")
framework = "/usr/share/android-framework-res/framework-res.apk"
SKIP_JARS = {"r-classes.jar"}


def extract_jar(data, dest):
    with zipfile.ZipFile(data) as jar:
        for name in jar.namelist():
            if name.startswith("META-INF/") or name.endswith("/") or name == "module-info.class":
                continue
            out = os.path.join(dest, name)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            with open(out, "wb") as f:
                f.write(jar.read(name))


def unpack(aar, with_res):
    name = os.path.basename(aar)[:-4]
    dest = os.path.join(unpacked, name)
    shutil.rmtree(dest, ignore_errors=True)
    with zipfile.ZipFile(aar) as z:
        z.extractall(dest)
    for jar in [os.path.join(dest, "classes.jar")] + glob.glob(os.path.join(dest, "libs", "*.jar")):
        if os.path.isfile(jar) and os.path.basename(jar) not in SKIP_JARS:
            extract_jar(jar, classes)
    res = os.path.join(dest, "res")
    if not with_res or not os.path.isdir(res) or not os.listdir(res):
        return None
    manifest = open(os.path.join(dest, "AndroidManifest.xml"), encoding="utf-8").read()
    package = re.search(r'package="([^"]+)"', manifest).group(1)
    fix_res(res)
    return res, package


def fix_res(res):
    """aapt2-only constructs that aapt v1 rejects."""
    for path in glob.glob(os.path.join(res, "**", "*.xml"), recursive=True):
        text = open(path, encoding="utf-8").read()
        new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        new = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r'<attr \1', new)
        new = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', new)
        if "/layout" in path:
            new = re.sub(r'"@id/', '"@+id/', new)
        if new != text:
            open(path, "w", encoding="utf-8").write(new)


def main():
    os.makedirs(classes, exist_ok=True)
    libs = []
    for aar in sorted(glob.glob(os.path.join(target, "aars", "*.aar"))):
        found = unpack(aar, True)
        if found:
            libs.append(found)
    for aar in sorted(glob.glob(os.path.join(target, "aars-classes", "*.aar"))):
        unpack(aar, False)
    packages = [p for _, p in libs] + ["android.support.compat"]

    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    apk = os.path.join(target, "resources.ap_")
    manifest = os.path.join(base, "src", "main", "AndroidManifest.xml")
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-J", gen, "-M", manifest,
               "-S", os.path.join(base, "src", "main", "res")]
    for res, _ in libs:
        command += ["-S", res]
    command += ["-I", framework, "--extra-packages", ":".join(packages), "-F", apk]
    result = subprocess.run(command, capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stderr)
        sys.exit(result.returncode)
    # The app's own Manifest.java (its permission names) is the one compiled.
    os.remove(os.path.join(gen, "com", "torvolin", "smartfeeder", "Manifest.java"))

    deps = open(os.path.join(target, "cp-deps.txt")).read().strip()
    with open(os.path.join(target, "cp.txt"), "w") as f:
        f.write(classes + os.pathsep + deps)

    config = os.path.join(target, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.torvolin.smartfeeder\n"
                % (manifest, apk))


main()
