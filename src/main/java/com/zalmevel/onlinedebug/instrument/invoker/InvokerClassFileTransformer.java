package com.zalmevel.onlinedebug.instrument.invoker;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.IllegalClassFormatException;
import java.security.ProtectionDomain;

/**
 * Only prints the names of selected classes as they load. It always returns null, so it never
 * changes a class.
 */
public class InvokerClassFileTransformer implements ClassFileTransformer {

  @Override
  public byte[] transform(ClassLoader loader, String className,
      Class<?> classBeingRedefined, ProtectionDomain protectionDomain,
      byte[] classfileBuffer) throws IllegalClassFormatException {
    if("com/caucho/server/dispatch/ServletInvocation".equals(className))
      System.out.println("className="+className);
    
    if("com/zalmevel/onlinedebug/TestAgent".equals(className))
      System.out.println("className="+className);
    
    if(className.startsWith("com/zalmevel/"))
      System.out.println("*******="+className);
    
    return null; 
  }

}
