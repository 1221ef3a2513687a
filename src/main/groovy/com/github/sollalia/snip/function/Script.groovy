/*
 * Holds a script's owner, id, title and url. toString joins them with "|", passing the first three
 * through Util.encode and leaving url raw. getHashId caches Digest.hash(owner, id).
 */
package com.github.sollalia.snip.function

import com.github.sollalia.snip.util.Digest
import com.github.sollalia.snip.util.Util

class Script {

    /**
     * It is transient and filled on the first getHashId call. Later changes to owner or id do not
     * reset it.
     */
    private transient String hashedId

    String owner
    String id
    String title
    String url

    Script(final String owner,final String id, final String title, final String url) {
        this.owner = owner
        this.id = id
        this.title = title
        this.url = url
    }

    String toString() {
        return Util.encode(owner) + "|" + Util.encode(id) + "|" + Util.encode(title) + "|" + url
    }

    String getFullId() {
        return owner + "_" + id
    }

    String getHashId() {
        if (this.hashedId == null) this.hashedId = Digest.hash(this.owner, this.id)
        return this.hashedId
    }

}
