#!/usr/bin/env python3
"""
Android steps of the Maven build, run from the project root by exec-maven-plugin before kotlinc:

1. clears what javac pass 2 made last time, so Dagger and Room always run afresh;
2. unpacks the AARs that maven-dependency-plugin copied to target/aar/{compile,test}: their
   classes.jar and libs/*.jar go to target/classes or target/test-classes (META-INF/*.kotlin_module
   kept), their res is copied to target/android/res with the fixes that Debian's aapt 1 needs;
3. links src/main/AndroidManifest.xml, src/main/res and every AAR's res with aapt into
   target/android/resources.ap_ and R.txt, with the ids of the app's committed R.java files pinned
   by a public.xml written here (target/android/pins), and fails if a committed constant differs;
4. writes an R class for each library package from its AAR's R.txt names and the linked ids
   (target/generated-sources/aapt, compiled with the app).

Usage: android.py <android-all jar> <pass2.sources>
The jar gives the ids of framework names newer than Debian's API 29 framework-res.apk; JAVA_HOME,
when set, gives javap.
"""
import io
import os
import re
import shutil
import subprocess
import sys
import zipfile
from pathlib import Path
from xml.dom import minidom

APP_PACKAGE = 'org.obdelix.eksiengelplus'
FRAMEWORK = Path('/usr/share/android-framework-res/framework-res.apk')
SRC = Path('src/main')
TARGET = Path('target')
OUT = TARGET / 'android'
GEN = TARGET / 'generated-sources' / 'aapt'
PASS2_GEN = TARGET / 'generated-sources' / 'pass2'
# Library packages whose R class is committed under src/main/java.
COMMITTED_LIBRARY_R = {'androidx.viewpager'}


def fail(message):
    sys.exit('android.py: ' + message)


def clear_pass2(sources):
    """Deletes the classes of javac pass 2's sources (the pom's pass2.sources patterns) and of
    what its processors generated last time."""
    classes = TARGET / 'classes'
    stems = [p.relative_to(PASS2_GEN) for p in PASS2_GEN.rglob('*.java')]
    stems += [p.relative_to(SRC / 'java') for pattern in sources.split(',')
              for p in (SRC / 'java').glob(pattern)]
    for stem in stems:
        target = (classes / stem).with_suffix('.class')
        target.unlink(missing_ok=True)
        for inner in target.parent.glob(target.stem + '$*.class'):
            inner.unlink()
    shutil.rmtree(PASS2_GEN, ignore_errors=True)


def unpack_jar(data, dest):
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for entry in jar.namelist():
            if (entry.endswith('/') or entry.endswith('module-info.class')
                    or entry.startswith('META-INF/versions/')
                    or re.match(r'META-INF/[^/]+\.(MF|SF|RSA|DSA)$', entry)):
                continue
            target = dest / entry
            target.parent.mkdir(parents=True, exist_ok=True)
            target.write_bytes(jar.read(entry))


def unpack(scope, classes):
    """Unpacks each AAR of target/aar/<scope>; returns {name: (package, R.txt names, res dir)}."""
    libraries = {}
    for aar in sorted((TARGET / 'aar' / scope).glob('*.aar')):
        with zipfile.ZipFile(aar) as z:
            names = z.namelist()
            for entry in names:
                if entry == 'classes.jar' or re.match(r'libs/[^/]+\.jar$', entry):
                    unpack_jar(z.read(entry), classes)
            manifest = z.read('AndroidManifest.xml').decode()
            package = re.search(r'package="([^"]+)"', manifest).group(1)
            symbols = z.read('R.txt').decode() if 'R.txt' in names else ''
            res = OUT / 'res' / aar.stem
            shutil.rmtree(res, ignore_errors=True)
            files = [n for n in names if n.startswith('res/') and not n.endswith('/')]
            for entry in files:
                (res / entry[4:]).parent.mkdir(parents=True, exist_ok=True)
                (res / entry[4:]).write_bytes(z.read(entry))
        libraries[aar.stem] = (package, symbols, res if files else None)
    return libraries


def fix_res(res):
    """Rewrites one AAR's res copy into what aapt 1 accepts."""
    macros = {}
    for p in res.glob('values*/*.xml'):
        macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', p.read_text(encoding='utf-8')))
    for p in res.glob('*/*.xml'):
        text = original = p.read_text(encoding='utf-8')
        while '@macro/' in text:
            text = re.sub(r'@macro/(\w+)', lambda m: macros[m.group(1)], text)
        if p.parent.name.startswith('values'):
            text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)
            text = re.sub(r'<id name="([^"]+)"\s*(/>|>\s*</id>)', r'<item type="id" name="\1"/>', text)
            text = re.sub(r'<attr [^>]*name="android:[^>]*>',
                          lambda m: re.sub(r' format="[^"]*"', '', m.group(0)), text)
            text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                          r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
        else:
            text = text.replace('"@id/', '"@+id/')
            if 'aapt:attr' in text:
                text = extract_inline(p, text)
        if text != original:
            p.write_text(text, encoding='utf-8')


def extract_inline(path, text):
    """Moves each <aapt:attr> inline resource into a sibling file that the parent references."""
    dom = minidom.parseString(text.encode('utf-8'))
    root = dom.documentElement
    namespaces = {k: v for k, v in root.attributes.items() if k.startswith('xmlns:')}
    kind = path.parent.name.split('-')[0]
    count = 0
    while dom.getElementsByTagName('aapt:attr'):
        inline = dom.getElementsByTagName('aapt:attr')[-1]  # the last one holds no other
        child = next(n for n in inline.childNodes if n.nodeType == n.ELEMENT_NODE)
        for k, v in namespaces.items():
            child.setAttribute(k, v)
        name = f'{path.stem}__{count}'
        count += 1
        (path.parent / (name + '.xml')).write_text(child.toxml(), encoding='utf-8')
        inline.parentNode.setAttribute(inline.getAttribute('name'), f'@{kind}/{name}')
        inline.parentNode.removeChild(inline)
    return dom.toxml()


def framework_extension(android_all):
    """Builds a small 'android' package with the public names of API 30+ that AAR res use
    (android:lStar, @android:color/system_*, ...), at their real ids from android-all."""
    dump = subprocess.run(['aapt', 'dump', 'resources', str(FRAMEWORK)],
                          capture_output=True, text=True, check=True).stdout
    known = set(re.findall(r'spec resource 0x\w+ android:(\w+)/(\w+):', dump))
    forms = {'attr': '<attr name="{}"/>', 'color': '<color name="{}">#0000</color>',
             'dimen': '<dimen name="{}">0dp</dimen>', 'bool': '<bool name="{}">false</bool>',
             'integer': '<integer name="{}">0</integer>', 'string': '<string name="{}"></string>',
             'id': '<item type="id" name="{}"/>'}
    javap = os.path.join(os.environ['JAVA_HOME'], 'bin', 'javap') if 'JAVA_HOME' in os.environ else 'javap'
    constants = subprocess.run([javap, '-constants', '-classpath', android_all] + ['android.R$' + t for t in forms],
                           capture_output=True, text=True, check=True).stdout
    lines = []
    for block in constants.split('public final class android.R$')[1:]:
        kind = block.split(' ', 1)[0]
        for name, value in re.findall(r'static final int (\w+) = (-?\d+);', block):
            if (kind, name) not in known:
                lines.append(forms[kind].format(name))
                lines.append(f'<public type="{kind}" name="{name}" id="0x{int(value):08x}"/>')
    ext = OUT / 'framework-ext'
    (ext / 'res' / 'values').mkdir(parents=True, exist_ok=True)
    (ext / 'res' / 'values' / 'values.xml').write_text('<resources>\n' + '\n'.join(lines) + '\n</resources>\n')
    (ext / 'AndroidManifest.xml').write_text('<manifest package="android"/>\n')
    aapt(['package', '-f', '-x', '-M', ext / 'AndroidManifest.xml', '-S', ext / 'res', '-F', ext / 'ext.apk'])
    return ext / 'ext.apk'


def committed_ids():
    """{(type, name): id} of every int constant in the app's committed R.java files (styleables
    aside). The committed androidx/viewpager/R.java is left out: nothing reads it, and aapt 1
    can't give attrs the type id (0x03) its numbers have."""
    ids, where = {}, {}
    for path in sorted((SRC / 'java' / APP_PACKAGE.replace('.', '/')).rglob('R.java')):
        kind = None
        for m in re.finditer(r'class (\w+)|\bint (\w+) = (0x[0-9a-fA-F]+|-?\d+);', path.read_text()):
            if m.group(1):
                kind = m.group(1)
            elif kind != 'styleable':
                key, value = (kind, m.group(2)), int(m.group(3), 0)
                if ids.setdefault(key, value) != value:
                    fail(f'{kind}/{m.group(2)} has two ids: {where[key]} and {path}')
                where.setdefault(key, path)
    owners = {}
    for key, value in ids.items():
        owners.setdefault(value, []).append('/'.join(key))
    shared = [f'0x{v:08x}: ' + ', '.join(k) for v, k in owners.items() if len(k) > 1]
    if shared:
        fail('committed R.java files give one id to several resources:\n  ' + '\n  '.join(shared))
    return ids


def write_pins(ids, res_dirs):
    """Writes pins/values/public.xml; R names a style Widget.X as Widget_X, so dotted names are
    looked up in the res dirs."""
    dotted = {}
    for res in res_dirs:
        for p in res.glob('values*/*.xml'):
            names = re.findall(r'name="([^"]*\.[^"]*)"', p.read_text(encoding='utf-8'))
            dotted.update((n.replace('.', '_'), n) for n in names)
    pins = OUT / 'pins' / 'values'
    shutil.rmtree(pins.parent, ignore_errors=True)
    pins.mkdir(parents=True)
    lines = [f'<public type="{t}" name="{dotted.get(n, n)}" id="0x{i:08x}"/>'
             for (t, n), i in sorted(ids.items())]
    lines += [f'<item type="id" name="{n}"/>' for (t, n) in sorted(ids) if t == 'id']
    (pins / 'public.xml').write_text('<resources>\n' + '\n'.join(lines) + '\n</resources>\n')
    return pins.parent


def aapt(args):
    result = subprocess.run(['aapt'] + [str(a) for a in args], capture_output=True, text=True)
    if result.returncode:
        undefined = re.findall(r'Public symbol (\S+) declared here is not defined', result.stderr)
        if undefined:
            fail('resources that committed R.java files name are not defined in src/main/res or the '
                 'AARs:\n  ' + '\n  '.join(sorted(set(undefined))))
        fail('aapt failed:\n' + result.stderr)


def read_symbols(text):
    """{(type, name): (java type, value)} from R.txt lines."""
    return {(t, n): (j, v) for j, t, n, v in re.findall(r'^(int(?:\[\])?) (\w+) (\w+) (.*)$', text, re.M)}


def check(ids, linked):
    missing = [f'{t}/{n}' for (t, n) in sorted(ids) if (t, n) not in linked]
    wrong = [f'{t}/{n}: committed 0x{i:08x}, linked {linked[t, n][1]}'
             for (t, n), i in sorted(ids.items()) if (t, n) in linked and int(linked[t, n][1], 0) != i]
    if missing or wrong:
        fail('committed R.java constants do not match the linked resources:\n  '
             + '\n  '.join([m + ': missing from the linked table' for m in missing] + wrong))


def write_library_r(libraries, linked):
    """One R per library package: the names its AARs' R.txt list, with the linked values."""
    shutil.rmtree(GEN, ignore_errors=True)
    names = {}
    for package, symbols, _ in libraries.values():
        if package not in COMMITTED_LIBRARY_R and not package.startswith(APP_PACKAGE):
            names.setdefault(package, set()).update(read_symbols(symbols))
    for package, keys in names.items():
        kinds = {}
        for key in sorted(keys & linked.keys()):
            java, value = linked[key]
            kinds.setdefault(key[0], []).append(f'        public static final {java} {key[1]} = {value};')
        if not kinds:
            continue
        body = ''.join(f'    public static final class {k} {{\n' + '\n'.join(v) + '\n    }\n'
                       for k, v in sorted(kinds.items()))
        path = GEN / package.replace('.', '/') / 'R.java'
        path.parent.mkdir(parents=True, exist_ok=True)
        path.write_text(f'package {package};\n\npublic final class R {{\n{body}}}\n')


def main(android_all, pass2_sources):
    clear_pass2(pass2_sources)
    libraries = unpack('compile', TARGET / 'classes')
    unpack('test', TARGET / 'test-classes')
    # First -S wins: the pins, the app's res, then libraries that hold more before those they use.
    order = sorted(libraries, key=lambda k: -len(libraries[k][1]))
    res_dirs = [libraries[k][2] for k in order if libraries[k][2]]
    for res in res_dirs:
        fix_res(res)
    ids = committed_ids()
    assets = OUT / 'assets'
    shutil.rmtree(assets, ignore_errors=True)
    if (SRC / 'assets').is_dir():
        shutil.copytree(SRC / 'assets', assets)
    assets.mkdir(parents=True, exist_ok=True)
    if (SRC / 'res').is_dir():
        res_dirs.insert(0, SRC / 'res')
    args = ['package', '-f', '--auto-add-overlay', '-M', SRC / 'AndroidManifest.xml',
            '-I', FRAMEWORK, '-I', framework_extension(android_all), '-S', write_pins(ids, res_dirs)]
    for res in res_dirs:
        args += ['-S', res]
    (OUT / 'r').mkdir(parents=True, exist_ok=True)
    aapt(args + ['-F', OUT / 'resources.ap_', '-J', OUT / 'r', '--output-text-symbols', OUT])
    linked = read_symbols((OUT / 'R.txt').read_text())
    check(ids, linked)
    write_library_r(libraries, linked)


if __name__ == '__main__':
    main(*sys.argv[1:])
