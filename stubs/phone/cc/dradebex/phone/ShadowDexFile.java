// Stands in for the phone's dex listing: Robolectric runs the app from the JVM class path, which has no dex.
package cc.dradebex.phone;

import dalvik.system.DexFile;

import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.jar.JarEntry;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A DexFile whose entries are ARouter's generated route classes found on the class path, so the
 * unchanged ARouter.init finds the @Route tables as it does on a phone.
 */
@Implements(DexFile.class)
public class ShadowDexFile {
    private static final String ROUTES = "com.alibaba.android.arouter.routes";

    /**
     * Opens nothing and ignores the name, where DexFile would open that dex.
     */
    @Implementation
    protected void __constructor__(String fileName) {
    }

    @Implementation
    protected Enumeration<String> entries() throws Exception {
        String dir = ROUTES.replace('.', '/');
        Set<String> names = new LinkedHashSet<>();
        Enumeration<URL> urls = ShadowDexFile.class.getClassLoader().getResources(dir);
        while (urls.hasMoreElements()) {
            URL url = urls.nextElement();
            if ("file".equals(url.getProtocol())) {
                for (File file : new File(url.toURI()).listFiles()) {
                    if (file.getName().endsWith(".class")) {
                        names.add(ROUTES + "." + file.getName().replace(".class", ""));
                    }
                }
            } else if ("jar".equals(url.getProtocol())) {
                for (Enumeration<JarEntry> e = ((JarURLConnection) url.openConnection()).getJarFile().entries(); e.hasMoreElements(); ) {
                    String name = e.nextElement().getName();
                    if (name.startsWith(dir + "/") && name.endsWith(".class")) {
                        names.add(name.replace(".class", "").replace('/', '.'));
                    }
                }
            }
        }
        return Collections.enumeration(names);
    }

    @Implementation
    protected void close() {
    }
}
