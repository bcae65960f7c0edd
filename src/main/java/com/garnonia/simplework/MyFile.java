/*
 * Reads a whole file into a string and writes a string to a file, using a given charset or GB18030
 * when none is given. Writing replaces any existing file and first creates missing parent
 * directories. Each read or write opens and closes its own stream, so nothing but the path and
 * mode is kept between calls.
 */
package com.garnonia.simplework;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

 public class MyFile{
  private String filePath;
  String DEFAULT_CHARSET = "GB18030";
  String mode;
  public MyFile(String fName){
      this(fName, "r");
  }
  public MyFile(String fName, String mode){
    this.filePath=fName;
    this.mode=mode;
  }
  public String read(String charSet){
    // 从内容到字符串
      String content = "";
      FileInputStream fis = null;
      try{
          // Any IOException, a missing file included, becomes a SysException that names the path.
          fis = new FileInputStream(filePath);
          content=StreamReader.readAll(fis,charSet);          
      } catch (IOException e) {
          throw new SysException(new StringBuffer("Can not read file: ") //$NON-NLS-1$
                  .append(filePath).toString(), e);
      } finally {
          if (fis != null) {
              try {
                  // A close failure is ignored so it cannot hide the content already read or the
                  // original error.
                  fis.close();
              } catch (Exception e) {
              }
          }
      }
    return content;
  }
  public String read(){
      return read(DEFAULT_CHARSET);
  }

  public void write(String content) {
      write(content, DEFAULT_CHARSET);
  }
  
  public void write(String content, String charSet) {
     FileOutputStream fos = null;
     try {
         File f = new File(filePath);
         if(f.exists()){
             // Deleting first makes the new content fully replace whatever was there.
             f.delete();
         }
         File fP=f.getParentFile();
         // Directories are made only when the path has a parent; a bare file name is written to
         // the working directory.
         if(fP != null && !fP.exists()){
             fP.mkdirs();
         }
         fos = new FileOutputStream(filePath);
         // An unsupported charset name fails here, after the old file is gone and the new one has
         // been opened empty.
         byte[] b = content.getBytes(charSet);
         fos.write(b);
     } catch (Exception e) {
         throw new SysException(e);
     } finally {
         if (fos != null) {
             try {
                 fos.close();
             } catch (Exception e) {
                 // Unlike read, a close failure is rethrown; if the write had already thrown, this
                 // exception takes its place.
                 throw new SysException(e);
             }
         }
     }
  }

public void close(){
 
}

}
