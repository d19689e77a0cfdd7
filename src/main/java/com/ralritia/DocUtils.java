/*
 * Builds a file key by joining the signed decimal value of each byte, so {1, -2, 3} gives "1-23".
 */
package com.ralritia;

public class DocUtils {
    public static String getFileName(byte[] fileId){
      String fieldIdName = "";
      for (int i=0; i<fileId.length; i++){
      	fieldIdName += fileId[i];
      }
      return fieldIdName;
    }
}
