package com.tangosol.coherence.component.net;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.Net;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * A set of members, indexed by member id (one member per id). A member is contained when the
 * member held under its id is equal to it. Members without an id yet (announcing members, as
 * addressees) are held apart and found by equality.
 */
public class MemberSet
        extends Net
        implements Set
    {
    private Member[] __m_Member = new Member[8];
    private int      __m_Size;
    private List     __m_Unassigned = new ArrayList();

    public MemberSet()
        {
        this(null, null, true);
        }

    public MemberSet(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    public void __init()
        {
        __initPrivate();
        set_Constructed(true);
        }

    protected void __initPrivate()
        {
        super.__initPrivate();
        }

    public static Class get_CLASS()
        {
        return MemberSet.class;
        }

    public static Component get_Instance()
        {
        return new MemberSet();
        }

    /** The member held under the id; null if none. */
    public synchronized Member getMember(int nId)
        {
        Member[] aMember = __m_Member;
        return nId > 0 && nId < aMember.length ? aMember[nId] : null;
        }

    public synchronized boolean add(Object o)
        {
        Member member = (Member) o;
        int    nId    = member.getId();
        if (nId == 0)
            {
            if (__m_Unassigned.contains(member))
                {
                return false;
                }
            __m_Size++;
            return __m_Unassigned.add(member);
            }
        Member[] aMember = __m_Member;
        if (nId >= aMember.length)
            {
            Member[] aNew = new Member[Math.max(nId + 1, aMember.length * 2)];
            System.arraycopy(aMember, 0, aNew, 0, aMember.length);
            __m_Member = aMember = aNew;
            }
        Member memberOld = aMember[nId];
        if (member.equals(memberOld))
            {
            return false;
            }
        if (memberOld == null)
            {
            __m_Size++;
            }
        aMember[nId] = member;
        return true;
        }

    public synchronized boolean remove(Object o)
        {
        if (contains(o))
            {
            if (((Member) o).getId() == 0)
                {
                __m_Unassigned.remove(o);
                }
            else
                {
                __m_Member[((Member) o).getId()] = null;
                }
            __m_Size--;
            return true;
            }
        return false;
        }

    public synchronized boolean contains(Object o)
        {
        return o instanceof Member && (((Member) o).getId() == 0
            ? __m_Unassigned.contains(o) : o.equals(getMember(((Member) o).getId())));
        }

    public synchronized int size()
        {
        return __m_Size;
        }

    public boolean isEmpty()
        {
        return size() == 0;
        }

    public synchronized void clear()
        {
        __m_Member = new Member[8];
        __m_Size   = 0;
        __m_Unassigned.clear();
        }

    /** A snapshot of the members in the order of their ids (those without an id first). */
    public synchronized List toList()
        {
        List list = new ArrayList(__m_Unassigned);
        for (Member member : __m_Member)
            {
            if (member != null)
                {
                list.add(member);
                }
            }
        return list;
        }

    /** Iterates a snapshot; remove() takes the member out of this set. */
    public Iterator iterator()
        {
        final Iterator iter = toList().iterator();
        return new Iterator()
            {
            private Object m_oLast;

            public boolean hasNext()
                {
                return iter.hasNext();
                }

            public Object next()
                {
                return m_oLast = iter.next();
                }

            public void remove()
                {
                if (m_oLast == null)
                    {
                    throw new NoSuchElementException();
                    }
                MemberSet.this.remove(m_oLast);
                m_oLast = null;
                }
            };
        }

    public Object[] toArray()
        {
        return toList().toArray();
        }

    public Object[] toArray(Object[] ao)
        {
        return toList().toArray(ao);
        }

    public boolean containsAll(Collection col)
        {
        for (Object o : col)
            {
            if (!contains(o))
                {
                return false;
                }
            }
        return true;
        }

    public boolean addAll(Collection col)
        {
        boolean f = false;
        for (Object o : col)
            {
            f |= add(o);
            }
        return f;
        }

    public boolean removeAll(Collection col)
        {
        boolean f = false;
        for (Object o : col)
            {
            f |= remove(o);
            }
        return f;
        }

    public boolean retainAll(Collection col)
        {
        boolean f = false;
        for (Object o : toList())
            {
            if (!col.contains(o))
                {
                f |= remove(o);
                }
            }
        return f;
        }

    /** Read members written by {@link #writeMany} and add them. */
    public void readMany(DataInput in)
            throws IOException
        {
        for (int i = 0, c = in.readUnsignedShort(); i < c; i++)
            {
            Member member = new Member();
            member.readExternal(in);
            add(member);
            }
        }

    /** Write the count and then each member in full. */
    public void writeMany(DataOutput out)
            throws IOException
        {
        List list = toList();
        out.writeShort(list.size());
        for (Object o : list)
            {
            ((Member) o).writeExternal(out);
            }
        }

    public boolean equals(Object o)
        {
        return o instanceof Set && ((Set) o).size() == size() && containsAll((Set) o);
        }

    public int hashCode()
        {
        int n = 0;
        for (Object o : toList())
            {
            n += o.hashCode();
            }
        return n;
        }

    public String toString()
        {
        StringBuilder sb = new StringBuilder("MemberSet(Size=").append(size());
        for (Object o : toList())
            {
            sb.append("\n  ").append(o);
            }
        return sb.append("\n  )").toString();
        }
    }
