// Android build steps for plain Maven, run by gmavenplus (phase generate-sources):
// 1. each AAR dependency is unpacked; its classes.jar (+ libs/*.jar) replace the .aar on the class path
// 2. resources of the app and all AARs -> Debian's aapt v1 (links against framework-res.apk, API 29)
//    -> target/android/resources.ap_ + R.java for the app and for each library package
// 3. target/test-classes/com/android/tools/test_config.properties points Robolectric at the apk and manifest
// 4. src/main/java less the files named in excluded-sources.txt is copied to target/src, which both compilers read
import java.util.zip.ZipFile
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def fw = new File('/usr/share/android-framework-res/framework-res.apk')
if (!fw.exists()) throw new RuntimeException('needs Debian packages: apt-get install aapt android-framework-res')
def out = new File(project.build.directory, 'android'), manifest = new File(project.basedir, 'src/main/AndroidManifest.xml')
def run = { List cmd -> def p = cmd.execute(), o = new StringBuffer(); p.waitForProcessOutput(o, o)
  if (p.exitValue()) throw new RuntimeException("${cmd.take(2).join(' ')} failed:\n$o"); o.toString() }
def unzip = { File zip, File dir -> new ZipFile(zip).withCloseable { z -> z.entries().findAll { !it.directory }.each { e ->
  def f = new File(dir, e.name); f.parentFile.mkdirs(); f.bytes = z.getInputStream(e).bytes } } }
def pkgOf = { File m -> (m.text =~ /package="([^"]+)"/)[0][1] }

// 1. AARs: Maven resolved them (type aar) but puts no AAR on a class path; swap in their classes
def jar = new DefaultArtifactHandler('jar'); jar.addedToClasspath = true
def aars = project.artifacts.findAll { it.type == 'aar' }.collect { a ->
  def dir = new File(out, "aar/$a.groupId-$a.artifactId-$a.version"), classes = new File(dir, 'classes')
  if (!classes.exists()) {
    def tmp = new File(dir, 'tmp'); unzip(a.file, dir); tmp.mkdirs()
    ([new File(dir, 'classes.jar')] + (new File(dir, 'libs').listFiles()?.toList() ?: [])).findAll { it.isFile() }.each { unzip(it, tmp) }
    tmp.renameTo(classes)
  }
  a.file = classes; a.artifactHandler = jar
  dir
}

// 2. resources. aapt v1 only knows the API 29 framework and aapt1 syntax, so the AARs' res/ are copied with:
// variants for API 30+ dropped; styleable entries for newer android: attrs renamed to a local placeholder (keeps the
// R.styleable names and indexes the library code uses); other values and files that refer to newer framework
// resources dropped; aapt2-only syntax rewritten (<macro>, <id>, % in <dimen>, format on android: attrs, forward @id)
def known = (run(['aapt', 'dump', 'resources', fw.path]) =~ /spec resource 0x\w+ android:(\w+\/[\w.]+):/).collect { it[1] } as Set
def unknown = { String s -> (s =~ /@\*?android:(\w+)\/([\w.]+)|\?\*?android:(?:attr\/)?([\w.]+)|name="android:([\w.]+)"|\sandroid:(\w+)\s*=|parent="android:([\w.]+)"/)
  .any { m -> !known.contains((m[1] ? "${m[1]}/${m[2]}" : m[6] ? "style/${m[6]}" : "attr/${m[3] ?: m[4] ?: m[5]}").toString()) } }
def libRes = aars.collect { new File(it, 'res') }.findAll { it.isDirectory() }
def macros = [:], placeholders = [] as LinkedHashSet, dropped = []
libRes.each { r -> r.eachFileRecurse { f -> if (f.name.endsWith('.xml')) (f.text =~ /<macro name="([^"]+)">([^<]*)<\/macro>/).each { macros[it[1]] = it[2] } } }
new File(out, 'res').deleteDir()
def resDirs = [new File(project.basedir, 'src/main/res'), new File(out, 'res/placeholders')]
libRes.each { res ->
  def dst = new File(out, "res/${res.parentFile.name}"); resDirs << dst
  res.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    def q = f.parentFile.name, v = (q =~ /-v(\d+)$/), o = new File(dst, res.toPath().relativize(f.toPath()).toString())
    if (v.find() && v.group(1).toInteger() > 29) return
    o.parentFile.mkdirs()
    if (!f.name.endsWith('.xml') || q.startsWith('raw')) { o.bytes = f.bytes; return }
    def t = f.getText('UTF-8')
    while (t.contains('@macro/')) t = t.replaceAll(/@macro\/([\w.]+)/) { macros[it[1]] }
    if (q.startsWith('values')) t = t.replaceAll(/<macro [^>]*>[^<]*<\/macro>/, '')
      .replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
      .replaceAll(/<dimen name="([^"]+)">([^<]*%)<\/dimen>/, '<item type="dimen" name="$1">$2</item>')
      .replaceAll(/<attr format="[^"]*" name="android:/, '<attr name="android:')
      .replaceAll(/<attr name="android:([\w.]+)"\s*\/>/) { m -> if (known.contains('attr/' + m[1])) return m[0]; placeholders << m[1]; "<attr name=\"android_${m[1]}\"/>" }
      .replaceAll(/<(\w+)\b[^<>]*(?:\/>|>[^<]*<\/\1\s*>)/) { unknown(it[0]) ? '' : it[0] }
    else if (unknown(t)) { dropped << f.name; o.delete(); return }
    else t = t.replace('"@id/', '"@+id/')
    o.setText(t, 'UTF-8')
  }
}
if (dropped) log.info("aapt v1: left out ${dropped.size()} library files that need a framework newer than API 29: $dropped")
new File(out, 'res/placeholders/values').mkdirs()
new File(out, 'res/placeholders/values/attrs.xml').text = "<resources>${placeholders.collect { "<attr name=\"android_$it\" format=\"reference\"/>" }.join()}</resources>"
def gen = new File(out, 'gen'), apk = new File(out, 'resources.ap_')
gen.deleteDir(); gen.mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest.path, '-I', fw.path,
           '-F', apk.path, '-J', gen.path, '--output-text-symbols', gen.path]
resDirs.findAll { it.exists() }.each { cmd += ['-S', it.path] }  // first wins: app, then libraries in Maven's order
def assets = new File(project.basedir, 'src/main/assets'); if (assets.exists()) cmd += ['-A', assets.path]
// the in-tree libraries' R classes (same ids as the app's): packages listed in the pom property android.extraPackages
def extra = project.properties['android.extraPackages']?.trim(); if (extra) cmd += ['--extra-packages', extra]
run(cmd)
// aapt wrote the app's R.java; each library package gets the symbols of its R.txt with the ids aapt gave them
def key = { String line -> line.split(' ')[1..2].join(' ') }
def ids = new File(gen, 'R.txt').readLines().collectEntries { [(key(it)): it] }
aars.findAll { new File(it, 'R.txt').size() > 0 }.groupBy { pkgOf(new File(it, 'AndroidManifest.xml')) }.each { pkg, dirs ->
  def lines = dirs.collectMany { new File(it, 'R.txt').readLines() }.collect { ids[key(it)] }.findAll() as LinkedHashSet
  def f = new File(gen, pkg.replace('.', '/') + '/R.java'); f.parentFile.mkdirs()
  f.text = "package $pkg;\n\npublic final class R {\n" + lines.groupBy { it.split(' ')[1] }.collect { type, ls ->
    "  public static final class $type {\n" + ls.collect { def p = it.split(' ', 4); "    public static final ${p[0]} ${p[2]} = ${p[3]};\n" }.join() + "  }\n"
  }.join() + "}\n"
}
project.addCompileSourceRoot(gen.path)

// 4. sources: the first commit's files that don't compile yet stay out (the one list: excluded-sources.txt)
def javaDir = new File(project.basedir, 'src/main/java'), src = new File(project.build.directory, 'src')
def excluded = new File(project.basedir, 'excluded-sources.txt').readLines()*.trim().findAll { it && !it.startsWith('#') } as Set
src.deleteDir()
javaDir.eachFileRecurse(groovy.io.FileType.FILES) { f ->
  def rel = javaDir.toPath().relativize(f.toPath()).toString()
  if (excluded.contains(rel) || excluded.any { it.endsWith('/') && rel.startsWith(it) }) return
  def o = new File(src, rel); o.parentFile.mkdirs(); o.bytes = f.bytes
}
project.compileSourceRoots.remove(javaDir.path)
project.addCompileSourceRoot(src.path)
// stubs/: stand-ins for outside code and servers that can't be had here (sources in stubs/java, data in stubs/resources)
def stubs = new File(project.basedir, 'stubs')
if (new File(stubs, 'java').exists()) project.addCompileSourceRoot(new File(stubs, 'java').path)
if (new File(stubs, 'resources').exists()) {
  def r = new org.apache.maven.model.Resource(); r.directory = new File(stubs, 'resources').path; project.addResource(r)
}

// 3. Robolectric 4.18.1 reads exactly these three keys (binary resources mode)
def cfg = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties'); cfg.parentFile.mkdirs()
cfg.text = "android_resource_apk=$apk\nandroid_merged_manifest=$manifest\nandroid_custom_package=${pkgOf(manifest)}\n"
