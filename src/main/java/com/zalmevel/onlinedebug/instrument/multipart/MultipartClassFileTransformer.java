package com.zalmevel.onlinedebug.instrument.multipart;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.IllegalClassFormatException;
import java.security.ProtectionDomain;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;

/**
 * Rewrites the application's upload reader, weaver.file.FileUpload, with MultipartClassAdapter, so
 * that the fields of a multipart/form-data request reach the trace's page parameters.
 */
public class MultipartClassFileTransformer implements ClassFileTransformer {

	@Override
	public byte[] transform(ClassLoader loader, String className,
			Class<?> classBeingRedefined, ProtectionDomain protectionDomain,
			byte[] classfileBuffer) throws IllegalClassFormatException {
		if (!"weaver/file/FileUpload".equals(className)) {
			return null;
		}
		ClassReader reader = new ClassReader(classfileBuffer);
		ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
		reader.accept(new MultipartClassAdapter(writer), ClassReader.SKIP_FRAMES);
		return writer.toByteArray();
	}
}
