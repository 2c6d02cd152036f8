package com.zalmevel.onlinedebug.instrument.invoker;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.IllegalClassFormatException;
import java.security.ProtectionDomain;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;

/**
 * Rewrites Resin's ServletInvocation so that its service method reports each request and include
 * to DebugHandler. It also prints the names of selected classes as they load; every other class
 * is left unchanged.
 */
public class InvokerClassFileTransformer implements ClassFileTransformer {

  @Override
  public byte[] transform(ClassLoader loader, String className,
      Class<?> classBeingRedefined, ProtectionDomain protectionDomain,
      byte[] classfileBuffer) throws IllegalClassFormatException {
    if("com/caucho/server/dispatch/ServletInvocation".equals(className)) {
      System.out.println("className="+className);
      ClassReader reader = new ClassReader(classfileBuffer);
      ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
      reader.accept(new InvokerClassAdapter(writer), ClassReader.SKIP_FRAMES);
      return writer.toByteArray();
    }
    
    if("com/zalmevel/onlinedebug/TestAgent".equals(className))
      System.out.println("className="+className);
    
    if(className.startsWith("com/zalmevel/"))
      System.out.println("*******="+className);
    
    return null; 
  }

}
