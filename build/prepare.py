#!/usr/bin/env python3
"""Prepares the Android parts of the Maven build (run by exec-maven-plugin in generate-sources).

1. Links every source file that is in the build (all of src/main/java and stubs/ but the entries
   of build/excluded-sources.txt; stubs/ entries start with "stubs/") under target/src, the compiler's source root, and every test that
   uses none of the others under target/test-src.
2. Unpacks every AAR (copied by maven-dependency-plugin to target/aar-files) under target/aar,
   and its classes into target/classes, so that javac, kotlinc and the tests see them (the old
   support-library names of uCrop rewritten to AndroidX, as Android's Jetifier does).
3. Compiles every AAR's res and src/main/res with Debian's aapt2 (Material's <macro>s inlined,
   qualifier folders -v30 and newer left out: API 29's framework-res.apk lacks what they name),
   links them and src/main/assets with the manifest (merged with the libraries' manifests into
   target/AndroidManifest.xml) against Debian's framework-res.apk into target/app-res.apk, and writes R.java for the
   app and for each library package with that library's own symbols.
4. Writes Robolectric's test_config.properties, which points it at the resource APK and manifest.
"""
import os, re, shutil, subprocess, sys, zipfile, glob

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.abspath(sys.argv[1]) if len(sys.argv) > 1 else os.path.join(ROOT, 'target')
SRC = os.path.join(ROOT, 'src', 'main', 'java')
STUBS = os.path.join(ROOT, 'stubs')
RES = os.path.join(ROOT, 'src', 'main', 'res')
MANIFEST = os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml')
FRAMEWORK = os.environ.get('ANDROID_FRAMEWORK_RES', '/usr/share/android-framework-res/framework-res.apk')
AAPT2 = os.environ.get('AAPT2', 'aapt2')
APP_PACKAGE = 'com.renroza.liquidglass.widgets'


def run(cmd):
    p = subprocess.run(cmd, stdout=subprocess.PIPE, stderr=subprocess.STDOUT, text=True)
    if p.returncode != 0:
        sys.stderr.write(p.stdout)
        sys.exit('failed: ' + ' '.join(cmd[:3]) + ' ...')
    return p.stdout


def write_if_changed(path, text):
    if os.path.exists(path) and open(path, encoding='utf-8').read() == text:
        return
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'w', encoding='utf-8') as f:
        f.write(text)


def newest_mtime(top):
    m = 0
    for d, _, files in os.walk(top):
        for f in files:
            m = max(m, os.path.getmtime(os.path.join(d, f)))
    return m


# 1. Sources in the build ---------------------------------------------------------------------
def link_sources():
    excluded = []
    for line in open(os.path.join(ROOT, 'build', 'excluded-sources.txt'), encoding='utf-8'):
        line = line.split('#', 1)[0].strip()
        if line:
            excluded.append(line.rstrip('/'))
    exact = set(excluded)
    prefixes = tuple(e + '/' for e in excluded)
    out = os.path.join(T, 'src')
    shutil.rmtree(out, ignore_errors=True)
    n = 0
    for top, label in ((SRC, ''), (STUBS, 'stubs/')):
        for d, _, files in os.walk(top):
            for f in files:
                rel = label + os.path.relpath(os.path.join(d, f), top)
                if not f.endswith(('.java', '.kt')) or rel in exact or rel.startswith(prefixes):
                    continue
                dst = os.path.join(out, os.path.relpath(os.path.join(d, f), top))
                os.makedirs(os.path.dirname(dst), exist_ok=True)
                os.symlink(os.path.join(d, f), dst)
                n += 1
    print(f'prepare: {n} source files in the build')
    return exact, prefixes


def link_tests(exact, prefixes):
    """Links the tests under target/test-src, but for those that use a class that is not in the
    build yet (by import, full name or same-package name): they come in with it."""
    out = os.path.join(T, 'test-src')
    shutil.rmtree(out, ignore_errors=True)
    tests = os.path.join(ROOT, 'src', 'test', 'java')
    out_classes = set()
    for e in [e for e in exact] + [p[:-1] for p in prefixes]:
        base = os.path.join(SRC, e)
        if os.path.isdir(base):
            for d, _, files in os.walk(base):
                for f in files:
                    out_classes.add(os.path.relpath(os.path.join(d, f), SRC).rsplit('.', 1)[0].replace('/', '.'))
        else:
            out_classes.add(e.rsplit('.', 1)[0].replace('/', '.'))
    kept = left = 0
    for d, _, files in os.walk(tests):
        for f in files:
            p = os.path.join(d, f)
            text = open(p, encoding='utf-8').read()
            text = re.sub(r'//[^\n]*|/\*.*?\*/|"(?:\\.|[^"\\])*"', '', text, flags=re.S)
            pkg = re.search(r'^package ([\w.]+);', text, re.M)
            pkg = pkg.group(1) if pkg else ''
            used = set(re.findall(r'\b((?:com\.renroza\.liquidglass\.widgets|unnamed)(?:\.\w+)+)', text))
            used |= {pkg + '.' + t for t in re.findall(r'\b[A-Z]\w*\b', text)}
            if any(u in out_classes for u in used):
                left += 1
                continue
            dst = os.path.join(out, os.path.relpath(p, tests))
            os.makedirs(os.path.dirname(dst), exist_ok=True)
            os.symlink(p, dst)
            kept += 1
    print(f'prepare: {kept} test files in the build, {left} wait for classes that are not')


# 2. AAR classes -------------------------------------------------------------------------------
def unpack_aars():
    """maven-dependency-plugin copies the AARs to target/aar-files; each is unpacked once."""
    for f in sorted(glob.glob(os.path.join(T, 'aar-files', '*.aar'))):
        d = os.path.join(T, 'aar', os.path.basename(f)[:-4])
        if os.path.isdir(d) and os.path.getmtime(d) >= os.path.getmtime(f):
            continue
        shutil.rmtree(d, ignore_errors=True)
        with zipfile.ZipFile(f) as z:
            z.extractall(d)


def aar_dirs():
    return sorted(d for d in glob.glob(os.path.join(T, 'aar', '*')) if os.path.isdir(d))


# The AndroidX names of the old support-library classes that an AAR built on the support library
# (uCrop 2.2.0) names, as Android's Jetifier rewrites them in an app build.
JETIFIER = [
    ('android/support/annotation/', 'androidx/annotation/'),
    ('android/support/v4/app/Fragment', 'androidx/fragment/app/Fragment'),
    ('android/support/v4/content/ContextCompat', 'androidx/core/content/ContextCompat'),
    ('android/support/v7/app/ActionBar', 'androidx/appcompat/app/ActionBar'),
    ('android/support/v7/app/AppCompatActivity', 'androidx/appcompat/app/AppCompatActivity'),
    ('android/support/v7/widget/Toolbar', 'androidx/appcompat/widget/Toolbar'),
]


def jetify_class(data):
    """Rewrites the support-library names in a class file's constant pool to AndroidX."""
    if b'android/support/' not in data:
        return data
    out = bytearray(data[:10])
    count = int.from_bytes(data[8:10], 'big')
    i, k = 10, 1
    sizes = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}
    while k < count:
        tag = data[i]
        if tag == 1:
            n = int.from_bytes(data[i + 1:i + 3], 'big')
            text = data[i + 3:i + 3 + n]
            for old, new in JETIFIER:
                text = text.replace(old.encode(), new.encode())
            out += bytes([1]) + len(text).to_bytes(2, 'big') + text
            i += 3 + n
        else:
            out += data[i:i + 1 + sizes[tag]]
            i += 1 + sizes[tag]
        k += 2 if tag in (5, 6) else 1
    return bytes(out + data[i:])


def unpack_aar_classes():
    classes = os.path.join(T, 'classes')
    os.makedirs(classes, exist_ok=True)
    for d in aar_dirs():
        stamp = os.path.join(d, '.classes-unpacked')
        jars = [os.path.join(d, 'classes.jar')] + glob.glob(os.path.join(d, 'libs', '*.jar'))
        jars = [j for j in jars if os.path.exists(j)]
        if (os.path.exists(stamp) and os.path.exists(os.path.join(classes, '.aar-classes'))
                and os.path.getmtime(stamp) >= os.path.getmtime(__file__)):
            continue
        for j in jars:
            with zipfile.ZipFile(j) as z:
                for n in z.namelist():
                    if n.endswith('.class'):
                        dst = os.path.join(classes, n)
                        os.makedirs(os.path.dirname(dst), exist_ok=True)
                        with open(dst, 'wb') as f:
                            f.write(jetify_class(z.read(n)))
                    elif (not n.endswith('/') and not n.startswith('META-INF/')) or (
                            n.startswith('META-INF/') and n.endswith('.kotlin_module')):
                        z.extract(n, classes)
        open(stamp, 'w').close()
    open(os.path.join(classes, '.aar-classes'), 'w').close()


# 3. Resources -----------------------------------------------------------------------------------
NEW_QUALIFIER = re.compile(r'-v(\d+)$')
# Framework attributes newer than API 29 that base folders of the libraries name in styleables.
# They are left out of the styleable; R gives their index field the one of the library's own
# attribute of the same name, which the libraries read in their place below API 31.
NEW_FRAMEWORK_ATTRS = ('lStar',)


def too_new(folder):
    m = NEW_QUALIFIER.search(folder)
    return m is not None and int(m.group(1)) >= 30


def prepare_library_res(src, dst):
    """Copies an AAR's res, inlining <macro>s and leaving out folders for API 30 and newer."""
    shutil.rmtree(dst, ignore_errors=True)
    macros = {}
    macro_re = re.compile(r'<macro name="([^"]+)">(.*?)</macro>\s*', re.S)
    for folder in sorted(os.listdir(src)):
        if too_new(folder):
            continue
        for f in os.listdir(os.path.join(src, folder)):
            p = os.path.join(src, folder, f)
            if folder.startswith('values') and f.endswith('.xml'):
                text = open(p, encoding='utf-8').read()
                if '<macro' in text:
                    for name, value in macro_re.findall(text):
                        macros[name] = value.strip()
    for folder in sorted(os.listdir(src)):
        if too_new(folder):
            continue
        os.makedirs(os.path.join(dst, folder), exist_ok=True)
        for f in os.listdir(os.path.join(src, folder)):
            p = os.path.join(src, folder, f)
            q = os.path.join(dst, folder, f)
            if f.endswith('.xml') and (macros or folder.startswith('values') or folder.startswith('layout')):
                text = open(p, encoding='utf-8').read()
                if '<macro' in text:
                    text = macro_re.sub('', text)
                if '@macro/' in text:
                    text = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros[m.group(1)], text)
                text = text.replace('android.support.v7.widget.Toolbar', 'androidx.appcompat.widget.Toolbar')
                for attr in NEW_FRAMEWORK_ATTRS:
                    text = re.sub(r'\s*<attr name="android:%s"\s*/>' % attr, '', text)
                open(q, 'w', encoding='utf-8').write(text)
            else:
                shutil.copyfile(p, q)


def manifest_package(path):
    m = re.search(r'package="([^"]+)"', open(path, encoding='utf-8').read())
    return m.group(1) if m else None


def compile_res():
    flat = os.path.join(T, 'flat')
    os.makedirs(flat, exist_ok=True)
    libs = []  # (package, R.txt path, flat zip or None)
    for d in aar_dirs():
        name = os.path.basename(d)
        pkg = manifest_package(os.path.join(d, 'AndroidManifest.xml')) if os.path.exists(
            os.path.join(d, 'AndroidManifest.xml')) else None
        rtxt = os.path.join(d, 'R.txt')
        res = os.path.join(d, 'res')
        z = None
        if os.path.isdir(res) and any(os.listdir(res)):
            z = os.path.join(flat, name + '.zip')
            if not os.path.exists(z) or os.path.getmtime(z) < max(newest_mtime(res), os.path.getmtime(__file__)):
                prepared = os.path.join(T, 'res-lib', name)
                prepare_library_res(res, prepared)
                run([AAPT2, 'compile', '--dir', prepared, '-o', z])
        if pkg and os.path.exists(rtxt) and os.path.getsize(rtxt) > 0:
            libs.append((pkg, rtxt, z))
        elif z:
            libs.append((pkg, None, z))
    app_zip = None
    if os.path.isdir(RES) and any(os.listdir(RES)):
        app_zip = os.path.join(flat, 'app.zip')
        if not os.path.exists(app_zip) or os.path.getmtime(app_zip) < newest_mtime(RES):
            run([AAPT2, 'compile', '--dir', RES, '-o', app_zip])
    return libs, app_zip


def parse_rtxt(path):
    entries = []
    for line in open(path, encoding='utf-8'):
        parts = line.split(None, 3)
        if len(parts) >= 3:
            entries.append((parts[0], parts[1], parts[2], parts[3].strip() if len(parts) > 3 else ''))
    return entries


def r_java(pkg, entries):
    by_type = {}
    for jtype, rtype, name, value in entries:
        by_type.setdefault(rtype, {})[name] = (jtype, value)
    out = [f'/* Written by build/prepare.py from the linked resources. */\npackage {pkg};\n\n'
           'public final class R {\n']
    for rtype in sorted(by_type):
        out.append(f'  public static final class {rtype} {{\n')
        for name, (jtype, value) in sorted(by_type[rtype].items()):
            if jtype == 'int[]':
                out.append(f'    public static final int[] {name} = {value.replace("{", "{ ").strip()};\n')
            else:
                out.append(f'    public static final int {name} = {value};\n')
        out.append('  }\n')
    out.append('}\n')
    return ''.join(out)


def link_res(libs, app_zip, manifest):
    apk = os.path.join(T, 'app-res.apk')
    symbols = os.path.join(T, 'R.txt')
    cmd = [AAPT2, 'link', '-o', apk, '-I', FRAMEWORK, '--manifest', manifest, '--auto-add-overlay',
           '--no-version-vectors', '--output-text-symbols', symbols]
    for _, _, z in libs:
        if z:
            cmd += ['-R', z]
    if app_zip:
        cmd += ['-R', app_zip]
    assets = os.path.join(ROOT, 'src', 'main', 'assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    inputs = [manifest] + [z for _, _, z in libs if z] + ([app_zip] if app_zip else [])
    newest = max(os.path.getmtime(i) for i in inputs)
    if os.path.isdir(assets):
        newest = max(newest, newest_mtime(assets), os.path.getmtime(assets))
    if not os.path.exists(apk) or os.path.getmtime(apk) < newest:
        run(cmd)
    final = {}
    for jtype, rtype, name, value in parse_rtxt(symbols):
        final[(rtype, name)] = (jtype, rtype, name, value)
    gen = os.path.join(T, 'generated-sources', 'r')
    packages = {APP_PACKAGE: list(final.values())}
    for pkg, rtxt, _ in libs:
        if not pkg or not rtxt or pkg == APP_PACKAGE:
            continue
        lst = packages.setdefault(pkg, [])
        for jtype, rtype, name, _ in parse_rtxt(rtxt):
            if (rtype, name) in final:
                lst.append(final[(rtype, name)])
            elif rtype == 'styleable' and '_android_' in name:
                own = final.get((rtype, name.replace('_android_', '_')))
                if own:
                    lst.append((own[0], rtype, name, own[3]))
    for pkg, entries in packages.items():
        write_if_changed(os.path.join(gen, *pkg.split('.'), 'R.java'), r_java(pkg, entries))
    return apk


# 3b. Manifest ---------------------------------------------------------------------------------
ANDROID_NS = 'http://schemas.android.com/apk/res/android'
TOOLS_NS = 'http://schemas.android.com/tools'


def framework_attrs():
    cache = os.path.join(T, 'framework-attrs.txt')
    if not os.path.exists(cache):
        dump = run([AAPT2, 'dump', 'resources', FRAMEWORK])
        names = sorted(set(re.findall(r'resource 0x01\w+ attr/(\w+)', dump)))
        open(cache, 'w').write('\n'.join(names))
    return set(open(cache).read().split())


def merge_manifests():
    """The app's manifest with the components and permissions of every AAR's manifest, as Android's
    manifest merger would: ${applicationId} filled in, meta-data of a component that several
    libraries declare (androidx.startup's InitializationProvider) merged, tools: attributes and
    attributes that API 29's framework lacks dropped."""
    import xml.etree.ElementTree as ET
    ET.register_namespace('android', ANDROID_NS)
    ET.register_namespace('tools', TOOLS_NS)
    name_key = '{%s}name' % ANDROID_NS
    known = framework_attrs()
    app = ET.parse(MANIFEST).getroot()
    application = app.find('application')
    components = {(e.tag, e.get(name_key)): e for e in application}
    permissions = {(e.tag, e.get(name_key)) for e in app if e.tag.startswith('uses-permission') or e.tag == 'permission'}

    def clean(e):
        for k in list(e.attrib):
            if k.startswith('{%s}' % TOOLS_NS) or (k.startswith('{%s}' % ANDROID_NS) and k.split('}')[1] not in known):
                del e.attrib[k]
            else:
                e.set(k, e.get(k).replace('${applicationId}', APP_PACKAGE))
        for c in list(e):
            if c.tag in ('queries',):
                e.remove(c)
            else:
                clean(c)
        return e

    for d in aar_dirs():
        path = os.path.join(d, 'AndroidManifest.xml')
        if not os.path.exists(path):
            continue
        lib = ET.parse(path).getroot()
        for e in lib:
            key = (e.tag, e.get(name_key))
            if (e.tag.startswith('uses-permission') or e.tag == 'permission') and key not in permissions:
                permissions.add(key)
                app.insert(list(app).index(application), clean(e))
        lib_app = lib.find('application')
        if lib_app is None:
            continue
        for e in lib_app:
            key = (e.tag, e.get(name_key))
            if e.tag not in ('activity', 'activity-alias', 'service', 'receiver', 'provider'):
                continue
            if key in components:
                if components[key].get('{%s}node' % TOOLS_NS) == 'remove':
                    continue
                have = {(c.tag, c.get(name_key)) for c in components[key]}
                for c in e:
                    if (c.tag, c.get(name_key)) not in have:
                        components[key].append(clean(c))
                continue
            components[key] = clean(e)
            application.append(e)
    clean(app)
    merged = os.path.join(T, 'AndroidManifest.xml')
    write_if_changed(merged, ET.tostring(app, encoding='unicode'))
    return merged


# 4. Robolectric -------------------------------------------------------------------------------
def robolectric_config(apk, manifest):
    assets = os.path.join(ROOT, 'src', 'main', 'assets')
    if not os.path.isdir(assets):
        assets = os.path.join(T, 'assets')
        os.makedirs(assets, exist_ok=True)
    text = (f'android_resource_apk={apk}\n'
            f'android_merged_manifest={manifest}\n'
            f'android_merged_assets={assets}\n'
            f'android_custom_package={APP_PACKAGE}\n')
    write_if_changed(os.path.join(T, 'test-classes', 'com', 'android', 'tools', 'test_config.properties'), text)


if __name__ == '__main__':
    link_tests(*link_sources())
    unpack_aars()
    unpack_aar_classes()
    libs, app_zip = compile_res()
    manifest = merge_manifests()
    apk = link_res(libs, app_zip, manifest)
    robolectric_config(apk, manifest)
    print('prepare: resources linked into ' + os.path.relpath(apk, ROOT))
