// Stand-in for the host: an object that carries attachments.
package net.neoforged.neoforge.attachment;

import java.util.function.Supplier;

/**
 * Lacks the real interface's getData and others.
 */
public interface IAttachmentHolder {
	<T> T getExistingDataOrNull(Supplier<AttachmentType<T>> type);

	boolean hasData(Supplier<? extends AttachmentType<?>> type);

	<T> T setData(Supplier<AttachmentType<T>> type, T data);

	<T> T removeData(Supplier<AttachmentType<T>> type);
}
