/*
 * Stores arbitrary objects on the device with Java serialization, one file per key inside a
 * private application directory named at construction. saveObject and loadObjectS build the same
 * path from that directory and the key, so an object saved under a key is read back by loading the
 * same key. Failures are logged rather than thrown: a failed load yields the caller's default
 * object, and a failed save just loses the write.
 */
package com.solrelio.mcs.utils.android;

import android.content.Context;

import com.solrelio.mcs.connectionmanager.ISerializer;
import com.solrelio.mcs.logger.MCSLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * This class implements ISerializer interface and provides services
 * for storage/retrieval of arbitrary Java objects to/from the phone's
 * storage.
 */
public class WLSerializer implements ISerializer
{
  private Context m_context = null;
  private String m_dirName;
  
  /**
   * Constructor.
   * @param context is the application context. 
   * @param dirName - dir name within android file system 
   */
  public WLSerializer(Context context, String dirName)
  {
    m_context = context;
    m_dirName = dirName;
  }
  
  /* (non-Javadoc)
   * @see com.solrelio.mcs.connectionmanager.ISerializer#loadObjectS(java.lang.String, java.lang.Object)
   */
  @Override
  public Object loadObjectS(String strKey, Object defObj)
  {
    try
    {
      // getDir creates the directory if it does not exist yet, and strKey is used as the file
      // name.
      File file = new File(m_context.getDir(m_dirName, Context.MODE_PRIVATE), strKey);
      FileInputStream fileInput = new FileInputStream(file);
      try
      {
        ObjectInputStream input = new ObjectInputStream(fileInput);
        Object tmp = input.readObject();
        input.close();
        // A stored null also yields defObj, so callers cannot tell a saved null from a missing
        // entry.
        return tmp != null ? tmp : defObj;
      }
      finally
      {
        // Runs even when readObject throws, so the file is closed on every path.
        fileInput.close();
      }
    }
    catch (Exception e)
    {
      // A missing file on first use, corrupt data or an unknown class all end here and fall
      // through to return defObj.
      MCSLogger.log(TAG, "Warning, cannot restore object",e);
    }   
    return defObj;
  }

  
  /* (non-Javadoc)
   * @see com.solrelio.mcs.connectionmanager.ISerializer#saveObject(java.lang.Object, java.lang.String)
   */
  @Override
  public void saveObject(Object obj, String strKey)
  {
    try
    {
      File file = new File(m_context.getDir(m_dirName, Context.MODE_PRIVATE), strKey);
      // Opening the stream truncates any existing file, so each save replaces the previous
      // contents for that key.
      FileOutputStream fileOutput = new FileOutputStream(file);
      try
      {
        ObjectOutputStream output = new ObjectOutputStream(fileOutput);
        output.writeObject(obj);
        output.flush();
        output.close();
      }
      finally
      {
        fileOutput.close();
      }

    }
    catch (Exception e)
    {
      // The exception is swallowed, so the caller is never told that the save failed.
      MCSLogger.log(TAG, "Error detected:",e);
    }
  }

    
  private static final String TAG = "WLSerializer";
}
