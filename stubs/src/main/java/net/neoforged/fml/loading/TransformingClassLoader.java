// Stand-in for the host's class loading, with the real Mixin.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.IPropertyKey;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;

public class TransformingClassLoader extends ClassLoader {
	private static IMixinTransformerFactory factory;
	private static IMixinTransformer transformer;

	public TransformingClassLoader(ClassLoader parent) {
		super(parent);
	}

	// The build output's classes are defined here, all but this one; the rest stay with the parent.
	@Override
	protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		URL url = getResource(name.replace('.', '/') + ".class");
		if (url == null || !url.getProtocol().equals("file") || name.startsWith(getClass().getName())) {
			return super.loadClass(name, resolve);
		}
		Class<?> loaded = findLoadedClass(name);
		if (loaded != null) {
			return loaded;
		}
		try (InputStream in = url.openStream()) {
			byte[] bytes = transform(name, in.readAllBytes());
			return defineClass(name, bytes, 0, bytes.length);
		} catch (IOException | ReflectiveOperationException e) {
			throw new ClassNotFoundException(name, e);
		}
	}

	private static byte[] transform(String name, byte[] bytes) throws IOException, ReflectiveOperationException {
		if (transformer == null) {
			MixinBootstrap.init();
			// Configs come from any line matched by this pattern, not from a parsed TOML mixins
			// list as in the real loader.
			try (InputStream in = getSystemResourceAsStream("META-INF/neoforge.mods.toml")) {
				Matcher config = Pattern.compile("config\\s*=\\s*\"(.+)\"").matcher(new String(in.readAllBytes()));
				while (config.find()) {
					Mixins.addConfiguration(config.group(1));
				}
			}
			// Phases are forced here on the first transform, rather than advanced by the launcher
			// as the game starts.
			Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", Phase.class);
			gotoPhase.setAccessible(true);
			gotoPhase.invoke(null, Phase.INIT);
			gotoPhase.invoke(null, Phase.DEFAULT);
			transformer = factory.createTransformer();
		}
		return transformer.transformClassBytes(name, name, bytes);
	}

	public static class Service extends MixinServiceAbstract implements IClassBytecodeProvider, IGlobalPropertyService {
		private final Map<IPropertyKey, Object> properties = new HashMap<>();

		public void offer(IMixinInternal internal) {
			if (internal instanceof IMixinTransformerFactory offered) {
				factory = offered;
			}
			super.offer(internal);
		}

		public String getName() {
			return "FML stand-in";
		}

		public boolean isValid() {
			return true;
		}

		/**
		 * No class provider here; a real Mixin service supplies one.
		 */
		public IClassProvider getClassProvider() {
			return null;
		}

		public IClassBytecodeProvider getBytecodeProvider() {
			return this;
		}

		public ITransformerProvider getTransformerProvider() {
			return null;
		}

		public IClassTracker getClassTracker() {
			return null;
		}

		public IMixinAuditTrail getAuditTrail() {
			return null;
		}

		public Collection<String> getPlatformAgents() {
			return List.of();
		}

		public IContainerHandle getPrimaryContainer() {
			return new ContainerHandleVirtual(getName());
		}

		public InputStream getResourceAsStream(String name) {
			return getSystemResourceAsStream(name);
		}

		public ClassNode getClassNode(String name) throws IOException {
			return getClassNode(name, true, 0);
		}

		/**
		 * runTransformers is ignored here: bytes are always read as stored on the class path,
		 * never transformed first.
		 */
		public ClassNode getClassNode(String name, boolean runTransformers) throws IOException {
			return getClassNode(name, runTransformers, 0);
		}

		public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags) throws IOException {
			try (InputStream in = getResourceAsStream(name.replace('.', '/') + ".class")) {
				ClassNode node = new ClassNode();
				new ClassReader(in).accept(node, readerFlags);
				return node;
			}
		}

		public IPropertyKey resolveKey(String name) {
			return new Key(name);
		}

		public <T> T getProperty(IPropertyKey key) {
			return getProperty(key, null);
		}

		public void setProperty(IPropertyKey key, Object value) {
			properties.put(key, value);
		}

		@SuppressWarnings("unchecked")
		public <T> T getProperty(IPropertyKey key, T defaultValue) {
			return (T) properties.getOrDefault(key, defaultValue);
		}

		public String getPropertyString(IPropertyKey key, String defaultValue) {
			Object value = properties.get(key);
			return value != null ? value.toString() : defaultValue;
		}
	}

	private record Key(String name) implements IPropertyKey {
	}
}
