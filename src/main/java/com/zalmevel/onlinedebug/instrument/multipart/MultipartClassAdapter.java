package com.zalmevel.onlinedebug.instrument.multipart;

import org.objectweb.asm.ClassAdapter;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodVisitor;

/**
 * Hands the results of the upload reader's getParameter (String) and getParameters (String[]) to
 * DebugHandler, through MultipartMethodAdapter and MultipartMethodAdapter2.
 */
public class MultipartClassAdapter extends ClassAdapter {

	public MultipartClassAdapter(ClassVisitor cv) {
		super(cv);
	}

	@Override
	public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
		MethodVisitor mv = super.visitMethod(access, name, desc, signature, exceptions);
		if (mv == null) {
			return null;
		}
		if ("getParameter".equals(name) && "(Ljava/lang/String;)Ljava/lang/String;".equals(desc)) {
			return new MultipartMethodAdapter(mv, access, name, desc, signature, exceptions);
		}
		if ("getParameters".equals(name) && "(Ljava/lang/String;)[Ljava/lang/String;".equals(desc)) {
			return new MultipartMethodAdapter2(mv, access, name, desc, signature, exceptions);
		}
		return mv;
	}
}
