/*
 * Declares saving, removing by remote name, and listing StandardRemote entries, with boolean
 * results for the mutations.
 */
package com.elnotra.standard;

import java.util.List;

public interface StandardStore {
    boolean save(StandardRemote remote);

    boolean remove(String remoteName);

    List<StandardRemote> getAll();
}
