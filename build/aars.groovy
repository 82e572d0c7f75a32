// Build step (run by gmavenplus in generate-sources): puts each AAR's classes.jar on the class path
// and runs aapt over the app's and the AARs' resources to make R and target/resources.ap_.
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def jetify(File jar) {
    def names = ['android/support/annotation/'                    : 'androidx/annotation/',
                 'android/support/v4/view/ViewPager'              : 'androidx/viewpager/widget/ViewPager',
                 'android/support/v4/view/'                       : 'androidx/core/view/',
                 'android/support/v4/content/'                    : 'androidx/core/content/',
                 'android/support/v4/widget/'                     : 'androidx/core/widget/',
                 'android/support/v4/app/'                        : 'androidx/fragment/app/',
                 'android/support/v7/widget/RecyclerView'         : 'androidx/recyclerview/widget/RecyclerView',
                 'android/support/design/widget/CoordinatorLayout': 'androidx/coordinatorlayout/widget/CoordinatorLayout',
                 'android/support/design/widget/AppBarLayout'     : 'com/google/android/material/appbar/AppBarLayout']
    def remapper = new org.objectweb.asm.commons.Remapper() {
        String map(String name) {
            def e = names.find { name.startsWith(it.key) }
            e ? e.value + name.substring(e.key.length()) : name
        }
    }
    def out = new ByteArrayOutputStream()
    new java.util.zip.ZipFile(jar).withCloseable { zip ->
        new java.util.zip.ZipOutputStream(out).withCloseable { zout ->
            zip.entries().findAll { !it.directory }.each { e ->
                byte[] b = zip.getInputStream(e).bytes
                if (e.name.endsWith('.class')) {
                    def cw = new org.objectweb.asm.ClassWriter(0)
                    def cv = new org.objectweb.asm.commons.ClassRemapper(cw, remapper)
                    if (e.name.endsWith('/DesignUtil.class')) cv = noCoordinatorLayout(cv)
                    new org.objectweb.asm.ClassReader(b).accept(cv, 0)
                    b = cw.toByteArray()
                }
                zout.putNextEntry(new java.util.zip.ZipEntry(e.name))
                zout.write(b)
                zout.closeEntry()
            }
        }
    }
    jar.bytes = out.toByteArray()
}

// DesignUtil.checkCoordinatorLayout links material's AppBarLayout, which is not on the class path (no
// CoordinatorLayout in the app either): its body becomes a plain return.
def noCoordinatorLayout(org.objectweb.asm.ClassVisitor next) {
    new org.objectweb.asm.ClassVisitor(org.objectweb.asm.Opcodes.ASM9, next) {
        org.objectweb.asm.MethodVisitor visitMethod(int access, String name, String desc, String sig, String[] exc) {
            def mv = super.visitMethod(access, name, desc, sig, exc)
            if (name != 'checkCoordinatorLayout') return mv
            mv.visitCode()
            mv.visitInsn(org.objectweb.asm.Opcodes.RETURN)
            mv.visitMaxs(0, 3)
            mv.visitEnd()
            return null
        }
    }
}

def target = new File(project.build.directory)
def base = project.basedir
def resDirs = []
def assetDirs = []
def packages = []
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(target, "aars/${a.groupId}/${a.artifactId}-${a.version}")
    if (!dir.exists()) {
        dir.mkdirs()
        new java.util.zip.ZipFile(a.file).withCloseable { zip ->
            zip.entries().findAll { !it.directory }.each { e ->
                def out = new File(dir, e.name)
                out.parentFile.mkdirs()
                out.bytes = zip.getInputStream(e).bytes
            }
        }
        // SmartRefreshLayout's published jars are built against the support library: point them at androidx (as Jetifier does)
        if (a.groupId == 'io.github.scwang90') jetify(new File(dir, 'classes.jar'))
        if (new File(dir, 'res').exists()) new File(dir, 'res').eachFileRecurse { f ->
            if (f.name.endsWith('.xml') && f.parentFile.name.startsWith('values')) {
                f.text = f.text.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
            }
        }
    }
    def jar = new File(dir, 'classes.jar')
    if (!jar.exists()) {
        new java.util.zip.ZipOutputStream(new FileOutputStream(jar)).close()
    }
    a.file = jar
    def handler = new DefaultArtifactHandler('aar')
    handler.addedToClasspath = true
    handler.language = 'java'
    a.artifactHandler = handler
    if (new File(dir, 'res').exists()) resDirs << new File(dir, 'res')
    if (new File(dir, 'assets').exists()) assetDirs << new File(dir, 'assets')
    def manifest = new File(dir, 'AndroidManifest.xml')
    if (manifest.exists() && new File(dir, 'res').exists()) {
        def pkg = (manifest.text =~ /package="([^"]+)"/)
        if (pkg.find()) packages << pkg.group(1)
    }
}
def rDir = new File(target, 'generated-sources/r')
rDir.mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
           '-M', new File(base, 'src/main/AndroidManifest.xml').path,
           '-I', '/usr/share/android-framework-res/framework-res.apk',
           '-J', rDir.path, '-F', new File(target, 'resources.ap_').path,
           '-S', new File(base, 'src/main/res').path]
def assets = new File(base, 'src/main/assets')
if (assets.exists()) cmd += ['-A', assets.path]
resDirs.each { cmd += ['-S', it.path] }
assetDirs.each { cmd += ['-A', it.path] }
if (packages) cmd += ['--extra-packages', packages.unique().join(':')]
def proc = cmd.execute()
def out = new StringBuilder(), err = new StringBuilder()
proc.waitForProcessOutput(out, err)
if (proc.exitValue() != 0) throw new RuntimeException("aapt failed:\n" + out + err)
project.addCompileSourceRoot(rDir.path)
