/*
 * Connects one data-layer connection to the HTTP layer by collecting incoming bytes until a
 * request parses, asking the HTTP layer for a handler, and writing that handler's responses back.
 * Reading and parsing run under the object's lock. Handler processing runs outside it, so a close
 * notification can interrupt the active handler.
 */
package com.solrelio.mcs.http.android;

import com.solrelio.mcs.common.IMCSDataLayer;
import com.solrelio.mcs.common.IMCSDataLayerNotification;
import com.solrelio.mcs.common.MemoryPool;
import com.solrelio.mcs.http.HttpUtils;
import com.solrelio.mcs.http.IHttpConnectionPoint;
import com.solrelio.mcs.http.IHttpLayer;
import com.solrelio.mcs.http.IRequestHandler;
import com.solrelio.mcs.http.Request;
import com.solrelio.mcs.http.Response;
import com.solrelio.mcs.logger.MCSLogger;

public class HttpConnectionPoint implements IMCSDataLayerNotification, IHttpConnectionPoint {
  private static final String TAG = "HttpConnectionPoint";
  private static final int BufSize = MemoryPool.BufferSizeBig;

  private IMCSDataLayer m_connection;
  private IHttpLayer m_httpLayer;

  private byte[] m_readBuffer;
  private byte[] m_requestBuffer;
  private int m_requestBufSize;
  private int m_requestBufPos;
  private IRequestHandler m_handler = null;

  private int m_id;

  public HttpConnectionPoint(IMCSDataLayer connection, IHttpLayer httpLayer) {
    m_readBuffer = new byte[BufSize];
    m_requestBuffer = new byte[BufSize];
    m_requestBufSize = BufSize;
    m_requestBufPos = 0;

    m_id = -1;

    m_httpLayer = httpLayer;
    m_connection = connection;
    connection.registerNotification(this);
  }

  /**
   * Grows the request buffer by one BufSize step and copies the filled part across. For example,
   * with capacity N, position N-10 and 20 new bytes, capacity becomes N+BufSize. One step is
   * enough because a single read never exceeds BufSize.
   */
  private void addData(int bytesRead) {
    if (m_requestBufPos + bytesRead > m_requestBufSize) {
      m_requestBufSize += BufSize;

      byte[] newBuf = new byte[m_requestBufSize];

      System.arraycopy(m_requestBuffer, 0, newBuf, 0, m_requestBufPos);
      m_requestBuffer = newBuf;
    }
    System.arraycopy(m_readBuffer, 0, m_requestBuffer, m_requestBufPos, bytesRead);
    m_requestBufPos += bytesRead;
  }

  private void processRequest(Request request) {
    IRequestHandler handler;
    synchronized (this) {
      if (m_httpLayer == null) {
        MCSLogger.log(TAG, "processRequest: no httpLayer");
        return;
      }

      // The handler is stored in m_handler so that onConnectionClosed can interrupt it while
      // processing runs unlocked.
      handler = m_httpLayer.findHandler(request);
      m_handler = handler;
    }

    if (handler != null) {
      Response response = handler.processRequest(request, m_id);
      if (response == null) {
        sendResponse(new Response("Not Found", 404, null, null, true));
      } else {
        sendResponse(response);
        
        // A body handler streams the body straight over the connection, and a failure there
        // becomes a final 500 response.
        if ((m_connection != null) && (response.getResponseBodyHandler() != null)) {
        	try {
        		response.getResponseBodyHandler().writeResponseBody(response, m_id, m_connection);
        	} catch (Exception e) {
        		sendResponse(new Response("Server error", 500, null, null, true));
        	}
        } else {        
        	// Keeps pulling chunks until one is marked last or the connection closes. A null chunk
        	// becomes an empty, data-only last response, which ends the loop.
        	while (m_connection != null && !response.getIsLast()) {
	          response = m_handler.getAdditionalResponseData(m_id);
	          if (response == null) {
	            response = new Response();
	            response.setSendOnlyData(true);
	            response.setIsLast(true);
	          }
	          sendResponse(response);
        	}
        }
      }
      m_handler = null;
    } else {
      MCSLogger.log(TAG, "processRequest: no handler found");
    }
  }

  @Override
  public IMCSDataLayer getDataLayer() {
    return m_connection;
  }

  @Override
  public int getID() {
    return m_id;
  }

  @Override
  public void onConnectionClosed(IMCSDataLayer connection) {
	  synchronized (this) {
		if (m_connection == null) {
			return;
		}

		m_connection = null;
	}
		
	// Read after the lock is released to signal any handler still processing this connection.
	IRequestHandler handler = m_handler;
	if (handler != null) {
		handler.interruptProcessing();
	}
	  
    m_httpLayer.onConnectionClosed(this);
    m_httpLayer = null;
    m_readBuffer = null;
    m_requestBuffer = null;
  }

  @Override
  public void onDataReceived(IMCSDataLayer connection) {
	Request request = null;
    synchronized (this) {
      if (m_connection == null) {
        return;
      }

      // Drains all available bytes before parsing. A read of zero or less ends the loop.
      for (;;) {
    	  int bytesRead = m_connection.readData(m_readBuffer, HttpConnectionPoint.BufSize);
    	  if (bytesRead > 0) {
    		  addData(bytesRead);
    	  } else {
    		  break;
    	  }
      }
      try {
    	  // A null result means the request is incomplete, so the bytes stay buffered for the next
    	  // notification. A parsed request resets the position.
    	  request = HttpHelper.parseRequest(m_requestBuffer, m_requestBufPos);
    	  if (request != null) {
    		  m_requestBufPos = 0;
    	  }    	  
      } catch (Exception e) {
        MCSLogger.log(TAG, "onDataReceived: ", e);
        // An unparseable request discards everything buffered so far.
        m_requestBufPos = 0;
      }
    }
    if (request != null) {
    	processRequest(request);
    }
  }

  @Override
  public void sendResponse(Response response) {
    if (response != null) {
      byte[] responseBytes = HttpUtils.getResponseBytes(response);
      // Copied to a local so that a concurrent close cannot clear it between the check and the
      // write.
      IMCSDataLayer connection = m_connection;
      if (connection != null) {
        connection.writeData(responseBytes, responseBytes.length);
        // A response marked last closes the connection after it is written.
        if (response.getIsLast()) {
      	  connection.closeConnection();
        }
      }
      
    }
  }

  public void setID(int id) {
    m_id = id;
  }
}
