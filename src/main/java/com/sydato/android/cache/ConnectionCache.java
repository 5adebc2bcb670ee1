/*
 * Holds a product's connections, keyed by guide id and the connected user's legacy id. They can be
 * read as a whole, per guide, or found by connection id.
 */
package com.sydato.android.cache;

import android.content.Context;

import com.sydato.android.rest.model.Connection;
import com.sydato.android.rest.model.User;
import com.sydato.android.util.NetworkingUtil;

import java.util.List;

public class ConnectionCache extends Cache {

    private static final String DB_NAME = "connections";

    public ConnectionCache(Context context, String productIdentifier) {
        super(context, String.format("%s:%s", DB_NAME, productIdentifier));
    }

    public List<Connection> getConnections() {
        return readAll(Connection.class);
    }

    public User getConnectionUser(String id) {
        // Searches the full cached list; the matching rule lives in NetworkingUtil.
        return NetworkingUtil.getConnectionUser(getConnections(), id);
    }

    public List<Connection> getConnectionsForGuide(long guideId) {
        // Selects records whose key begins "connections:<productIdentifier>:<guideId>:", so guide 1
        // does not also select guides 10 to 19.
        return readAll(Connection.class, constructKey(guideId));
    }

    public boolean removeConnection(long connectionId) {
        List<Connection> connections = getConnections();
        if (connections != null && !connections.isEmpty()) {
            for (Connection connection : connections) {
                // Deletes only the first connection with this id, using the key rebuilt by
                // generateKey. Returns false if none matches.
                if (connection != null && connection.getId() == connectionId) {
                    return delete(connection);
                }
            }
        }
        return false;
    }

    @Override
    protected String generateKey(Object object) {
        Connection connection = (Connection) object;
        // Gives "<guideId>:<userLegacyId>", with "null" for a missing part. For guide 5 and user
        // u1 the record lands under "connections:<productIdentifier>:5:u1".
        return String.format("%s:%s",
                connection.getConnectionGuide() != null ? connection.getConnectionGuide().getId() : "null",
                connection.getConnectionUser() != null ? connection.getConnectionUser().getIdLegacy() : "null");
    }

    private String constructKey(long guideId) {
        return String.format("%s:%s:", mDbName, guideId);
    }
}
