// Stand-in for the transaction server's EJB home type; only the target type of a JNDI lookup.
package com.newgen.omni.jts.txn;

public interface NGOClientServiceHandlerHome {
}
