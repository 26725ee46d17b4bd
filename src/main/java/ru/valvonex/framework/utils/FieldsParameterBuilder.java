/*
 * Builds a comma-separated list of dotted JSON key paths for a class from its Jsoner field
 * metadata. collectFields turns the class into a tree of Nodes, and collapseDuplicates merges
 * sibling nodes with equal keys. The leaves are then gathered left to right, and collapseLeafs
 * joins sibling leaves of a keyed parent with '-'. Each leaf is prefixed by its ancestors' keys,
 * and results are cached per class.
 */
package ru.valvonex.framework.utils;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import ru.valvonex.framework.model.value.Value;

public class FieldsParameterBuilder {
    /**
     * Keyed by class identity; a null result looks like a miss and is recomputed on each call.
     */
    private static final Map<Class, String> TYPE_PARAMETERS_CACHE = new IdentityHashMap<>();

    public static <T> String getFieldsParameter(final Class<T> clz) {
        String fieldsParamValue = TYPE_PARAMETERS_CACHE.get(clz);

        if (fieldsParamValue == null) {
            fieldsParamValue = createFieldsParameter(clz);
            TYPE_PARAMETERS_CACHE.put(clz, fieldsParamValue);
        }

        return fieldsParamValue;
    }

    /**
     * Bypasses the cache and rebuilds on every call.
     */
    public static String createFieldsParameter(final Class clz) {
        return createFieldsParameter(collectFields(clz, null, null, false));
    }

    private static String createFieldsParameter(Node node) {
        // запрашиваем только leaf,
        // обход дерева слева направо
        final List<Node> queue = new LinkedList<>();

        // сначала линеаризация дерева, убираем дубли по ключам
        collapseDuplicates(node);
        // потом получение всех leafs
        collectAllLeafs(node, queue);

        if (queue.isEmpty()) return null;

        collapseLeafs(queue);

        final StringBuilder sb = new StringBuilder();
        for (final Node leaf : queue) {
            if (!StringUtils.isEmpty(leaf.Key)) {
                String key = leaf.Key;
                // Walks up to the root, whose key is null; e.g. fields a and b, where b's type has
                // fields x and y and none of a, x, y has subfields, give "a,b.x-y".
                for (Node i = leaf.Parent; i != null && i.Key != null; i = i.Parent) {
                    key = i.Key + "." + key;
                }
                sb.append(key).append(",");
            }
        }

        trimLast(sb);
        return sb.toString();
    }

    @NonNull
    private static <T> Node collectFields(final Class<T> clz,
                                          final Node parent,
                                          final String parentKey,
                                          final boolean flatten) {
        if (clz == null) return null;

        Class cls = clz;
        // Arrays are described by their element type's fields.
        if (clz.isArray()) {
            try {
                cls = clz.getComponentType();
            } catch (ClassCastException e) {
            }
        }

        final Collection<Jsoner.JsonableFieldInfo> fields = Jsoner.getAllFields(cls);

        final Node currentNode = new Node();
        currentNode.Childs = new ArrayList<>();
        currentNode.Key = parentKey;
        currentNode.Parent = parent;

        for (Jsoner.JsonableFieldInfo field : fields) {
            // Пропускаем поля вида json_key = "",
            // но если такое поле содержит значения, собираем их
            final String key = field.getJsonKey();
            // An empty JSON key inlines the nested type: with flatten true, its fields attach to
            // this node, or to this node's parent when this node is itself flattened, and its own
            // node is never linked in.
            if ("".equals(key)) {
                if (field.containsValues()) {
                    collectFields(field.Field.getType(), flatten ? parent : currentNode, key, true);
                }
                continue;
            }

            final Class<?>[] classes = field.getFieldClassAlternatives();
            // When the first alternative is Value.EMPTY_CLASS, the declared type is walked;
            // otherwise each alternative class adds a sibling node under the same key, which
            // collapseDuplicates merges later.
            if (classes[0] == Value.EMPTY_CLASS.class) {
                collectFields(field.Field.getType(), flatten ? parent : currentNode, key, false);
            } else {
                for (final Class<?> fieldsClass : classes) {
                    collectFields(fieldsClass, flatten ? parent : currentNode, key, false);
                }
            }
        }

        // The root and flattened nodes are not linked into a parent; flattened nodes only gather
        // children.
        if (parent != null && !flatten) {
            parent.Childs.add(currentNode);
        }

        return currentNode;
    }

    private static void collectAllLeafs(final Node parent, final List<Node> holder) {
        if (parent == null) {
            return;
        }
        // A node with no children is a leaf, including the root when the class has no fields.
        if (parent.Childs.isEmpty()) {
            holder.add(parent);
            return;
        }
        final Iterator<Node> childIter = parent.Childs.iterator();

        Node child;
        while (childIter.hasNext()) {
            child = childIter.next();
            collectAllLeafs(child, holder);
        }
    }

    /**
     * Merges sibling nodes with the same key into one node, recursively down the tree.
     */
    private static void collapseDuplicates(Node parent) {
        if (parent == null || parent.Childs.isEmpty()) {
            return;
        }

        final Queue<Node> childs = new LinkedList<>();
        childs.addAll(parent.Childs);
        // Children are rebuilt in first-seen order; each kept child absorbs the children of every
        // later sibling with an equal key.
        parent.Childs = new LinkedList<>();

        Node child;
        Iterator<Node> toRemoveIter;
        Node next;
        String key1, key2;
        while (!childs.isEmpty()) {
            child = childs.poll();
            toRemoveIter = childs.iterator();

            while (toRemoveIter.hasNext()) {
                next = toRemoveIter.next();
                key1 = child.Key;
                key2 = next.Key;

                if (StringUtils.equals(key1, key2)) {
                    // Absorbed grandchildren keep the removed node as Parent; it has the same key
                    // and parent, so the dotted paths come out the same.
                    child.Childs.addAll(next.Childs);
                    toRemoveIter.remove();
                }
            }

            parent.Childs.add(child);
        }

        for (final Node node : parent.Childs) {
            collapseDuplicates(node);
        }
    }

    /**
     * Merges leaves that share a keyed parent into one leaf.
     * ( e.g. temp1.leaf1 temp1.leaf2 will be temp1.leaf1-leaf2 )
     */
    private static void collapseLeafs(final Collection<Node> leaves) {
        final Map<Node, Boolean> duplicateParent = new HashMap<>();

        for (final Node i : leaves) {
            // The first sighting of a parent stores FALSE, and a second sighting under a keyed
            // parent stores TRUE; the root's key is null, so its leaves are never merged. Node
            // does not override equals, so parents compare by identity.
            final Boolean noMultipleFlag = duplicateParent.get(i.Parent);
            if (noMultipleFlag == null) {
                duplicateParent.put(i.Parent, Boolean.FALSE);
            } else if (!noMultipleFlag && i.Parent != null && i.Parent.Key != null) {
                duplicateParent.put(i.Parent, Boolean.TRUE);
            }
        }

        for (final Map.Entry<Node, Boolean> i : duplicateParent.entrySet()) {
            if (i.getValue()) {
                final Node parent = i.getKey();

                // если много, то меняем для всех
                final StringBuilder merged = new StringBuilder();
                for (Node child : parent.Childs) {
                    // Only children that are still leaves in the list are removed and joined, e.g.
                    // x and y give "x-y".
                    if (leaves.remove(child)) {
                        merged.append(child.Key).append("-");
                    }
                }


                trimLast(merged);
                final Node currNode = new Node();
                currNode.Childs = new ArrayList<>();
                currNode.Key = merged.toString();
                currNode.Parent = parent;
                // The merged leaf goes to the end of the list, after the unmerged leaves, in map
                // iteration order.
                leaves.add(currNode);

            }
        }
    }

    /**
     * Drops the trailing ',' or '-' separator; an empty builder is left as is.
     */
    private static void trimLast(StringBuilder sb) {
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
    }

    static class Node {
        public List<Node> Childs;
        public String Key;
        public Node Parent;

        public boolean isEmpty() {
            return ( ( Key == null || StringUtils.isEmpty(Key)) &&
                    ( Childs == null || Childs.isEmpty())
            );
        }
    }
}
