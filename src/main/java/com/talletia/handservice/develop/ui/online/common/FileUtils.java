/*
 * Helpers for external storage: checking that it is mounted, creating a directory and then a file
 * inside it, and appending text to a file.
 */
package com.talletia.handservice.develop.ui.online.common;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtils {
    /**
     * Computed once, when the class loads; the trailing "/" lets callers append relative paths
     * such as "ztefaq/log/".
     */
    public static String SDPATH=Environment.getExternalStorageDirectory()+"/";

    public static boolean isHaveSDCard(){
          String state=android.os.Environment.getExternalStorageState();
          if(state.equals(android.os.Environment.MEDIA_MOUNTED)){
             return true;
         }else{             
              return false;
       }
    }
   
    /**
     * Returns true when the directory already exists; otherwise it returns the result of mkdirs,
     * which also creates missing parent directories.
     */
    public static boolean createDir(String dirPath) throws IOException{
        File dir=new File(dirPath);
        boolean isSuc=true;
        if(!dir.exists()){
            if(!dirPath.endsWith(File.separator)){
                dirPath=dirPath+File.separator;
            }
            isSuc= dir.mkdirs();
        }
        return isSuc;
    }
   
    /**
     * Returns false when the directory cannot be created, and true when the file already exists or
     * is created now. For example, "a/b" and "x.log" resolve to "a/b/x.log".
     */
    public static boolean createFile(String path,String fileName) throws IOException{
        File file;
        boolean isSuc=false;
        if(createDir(path)){
               if(!path.endsWith(File.separator)){
                  path=path+File.separator;
              }
              file=new File(path.concat(fileName));
              if(!file.exists()){
                  isSuc=file.createNewFile();
             }else{
                  isSuc=true;
             }
        }
        return isSuc;
    }
   
    /**
     * Appends to the file because the FileWriter is opened with append set to true, and adds no
     * newline. Write errors propagate to the caller, while errors on close are only printed.
     */
    public static void writeLog(String filePath,String content) throws IOException{
        FileWriter fw=null;
        BufferedWriter bw=null;
        try{
            fw=new FileWriter(filePath,true);
            bw=new BufferedWriter(fw);
            bw.write(content);
            bw.flush();
        }finally{
            try{
                if(bw!=null)
                    bw.close();
                if(fw!=null)
                    fw.close();  
            }catch(IOException ex){
                System.out.println(ex.getMessage()+ex);
            }
        }
    }
}
