/* Native part of I2C: ioctl on the descriptor held by a java.io.FileDescriptor. */
#include <jni.h>
#include <sys/ioctl.h>

JNIEXPORT jint JNICALL Java_lisp_circuit_hardware_lowlevel_I2C_ioctl(
  JNIEnv *env, jclass cls, jobject fd, jint request, jbyteArray buffer, jint argument)
{
  jfieldID field = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, fd), "fd", "I");
  if (field == NULL)
    return -1;
  int descriptor = (*env)->GetIntField(env, fd, field);
  if (buffer == NULL)
    return ioctl(descriptor, (unsigned long)(unsigned int)request, argument);
  jbyte *bytes = (*env)->GetByteArrayElements(env, buffer, NULL);
  if (bytes == NULL)
    return -1;
  int result = ioctl(descriptor, (unsigned long)(unsigned int)request, bytes);
  (*env)->ReleaseByteArrayElements(env, buffer, bytes, 0);
  return result;
}
