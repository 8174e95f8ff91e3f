/*
 * Persistent, ordered list of string key/value Pair objects, identified by a name that is unique
 * within a domain. Lookups scan the list in order and return the first pair whose key matches.
 * putValue updates a pair in place or appends a new one, so the order is kept. The order is stored
 * through an order column on the pair rows, and it can be exported to XML or copied into a Map.
 * Subclasses may fill the list themselves and mark it not editable.
 */
package com.ralvovio.entities;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.OneToMany;
import jakarta.persistence.OrderColumn;
import jakarta.persistence.Table;
import jakarta.persistence.Transient;
import jakarta.persistence.UniqueConstraint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * No two lists may share the same name and domain pair.
 */
@Entity
@Table(name = "namedList", uniqueConstraints = @UniqueConstraint(columnNames = { "nl_name", "nl_domain" }))
public class NamedList implements Serializable{
private static final long serialVersionUID = 8652706833487884467L;

	// Public and not final, so any code can reassign it.
	public static String DOMAIN_EMDT = "EMDT";
	
	private Integer id;
	private String domain;
	private String name;
	// The initial capacity is 200, which only presizes the list and does not limit it.
	private List<Pair> pairs = new ArrayList<Pair>(200);
	// Both dates are set when the object is built, including when the provider creates it, and are
	// then overwritten by the loaded values.
	private Date creationDate = new Date();
	private Date modifiedDate = new Date();
	
	public NamedList(){
	}
	
	public NamedList(String domain,String name){
		this.domain = domain;
		this.name = name;
	}
	
	// Keeps the caller's list itself, so later changes to it change this list.
	public NamedList(String name,List<Pair> pairs,String domain){
		this.name = name;
		this.pairs = pairs;
		this.domain = domain;
	}
	
	/**
	 * @return the id
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)	
	@Column(name = "nl_id", nullable = false, updatable = false)
	public Integer getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * @return the name
	 */
	@Column(name = "nl_name", nullable = false)
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the pairs
	 */
	@OneToMany(fetch = FetchType.LAZY, cascade=CascadeType.ALL)
	@JoinColumn(name="namedList_id")	
	@OrderColumn(name = "child_index")
	public List<Pair> getPairs() {
		return pairs;
	}

	/**
	 * @param pairs the pairs to set
	 */
	public void setPairs(List<Pair> pairs) {
		this.pairs = pairs;
	}
	
	@Column(name = "nl_domain", nullable = false)
	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}
	
	@Column(name = "nl_creationDate")
	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	@Column(name = "nl_modifiedDate")
	public Date getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(Date modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	// Copies each pair with new Pair(p) into this object's own list, so changes to the copies do
	// not alter the source list.
	public NamedList(NamedList namedList) {
		this.domain = namedList.getDomain();
		this.name = namedList.getName();
		for(Pair p: namedList.getPairs()) {
			pairs.add(new Pair(p));
		}
	}

	// Returns null both for a missing key and for a pair whose value is null.
	public String getValue(String key){
		Pair p = getPair(key);
		if(p != null){
			return p.getSecond();
		}else{
			return null;
		}
	}

	// Goes by position, so an index outside 0..size-1 throws IndexOutOfBoundsException.
	public String getValue(int index) {
		Pair p = pairs.get(index);
		return p.getSecond();
	}
	
	public String getKey(int index) {
		Pair p = pairs.get(index);
		return p.getFirst();
	}

	
	// Linear scan that returns the first pair whose key equals the given key. A null key always
	// gives null.
	public Pair getPair(String key){
		if(key == null) return null;
		for(int i = 0; i < pairs.size(); i ++){
			Pair p = pairs.get(i);
			if(key.equals(p.getFirst())){
				return p;
			}
		}
		return null;
	}
	
	// Calls equals on id, so a null id throws NullPointerException. Pairs that have not been saved
	// yet may have null ids and never match.
	public Pair getPairById(Integer id){
		for(Iterator i = getPairs().iterator() ;i.hasNext();){
			Pair p = (Pair)i.next();
			if(id.equals(p.getId())){
				return p;
			}
		}
		return null;
	}
	// Parses every key it reaches as an int, so a non-numeric or null key throws
	// NumberFormatException before a later match is found.
	public Pair getPairByfirst(Integer id){
		for(Iterator i = getPairs().iterator() ;i.hasNext();){
			Pair p = (Pair)i.next();
			if(id.intValue()==Integer.parseInt(p.getFirst())){
				return p;
			}
		}
		return null;
		
	}

	// Removes only the first pair with that key. A missing key does nothing.
	public void removeValue(String key){
		Pair p = getPair(key);
		if(p != null){
			pairs.remove(p);
		}		
	}
	
	// If the key is already present, only the value changes and the pair keeps its place. For
	// example, putValue("a","2") after putValue("a","1") leaves one pair "a"→"2".
	public void putValue(String key,String value){
		Pair p = getPair(key);
		if(p == null){
			p = new Pair(key,value);
			pairs.add(p);
		}else{
			p.setSecond(value);
		}
	}
	
	
	
	// Swaps in a new list instead of emptying the old one, so a list obtained earlier from
	// getPairs still holds the old pairs.
	public void clear(){
		pairs = new ArrayList<Pair>(200);
	}
	
	@Transient
	public Iterator getPairIterator(){
		return pairs.iterator();
	}
	@Transient
	public int getSize(){
		return pairs.size();
	}
	
	// Appends a named-list element to parent. Each pair becomes a list-item whose order is its
	// index, with key and value in CDATA. An unsaved list writes the id as "null".
	public Element toXml(Element parent){
		Element e = parent.getOwnerDocument().createElement("named-list");
		parent.appendChild(e);
		e.setAttribute("name",name);
		e.setAttribute("id",""+id);
		for(int i = 0; i < pairs.size(); i ++){
			Element pair = parent.getOwnerDocument().createElement("list-item");
			e.appendChild(pair);
			pair.setAttribute("order",""+i);
			Element first = parent.getOwnerDocument().createElement("key");
			pair.appendChild(first);
			first.appendChild(parent.getOwnerDocument().createCDATASection(pairs.get(i).getFirst()));
			Element second = parent.getOwnerDocument().createElement("value");
			pair.appendChild(second);
			second.appendChild(parent.getOwnerDocument().createCDATASection(pairs.get(i).getSecond()));
		}
		
		return e;
	}

	// Swaps the pair at index with the one amount places away. For example, index 2 and amount -1
	// swaps positions 1 and 2. A target outside the list leaves it unchanged, but a bad index
	// throws.
	public void movePair(int index,int amount){
		Pair item = pairs.get(index);
		if(item != null){
			int newPos = index + amount;
			if(newPos >= 0 && newPos < pairs.size()){
				Pair temp = pairs.set(newPos,item);
				pairs.set(index,temp);
			}
		}
	}
	
	// If no pair has this id, indexOf gives -1, and the call above throws
	// IndexOutOfBoundsException.
	public void movePair(Integer id,int amount){
		movePair(getPairs().indexOf(getPairById(id)),amount);
	}
	
	@Transient
	public boolean isEditable(){
		return true;
	}

	// Uses a HashMap, so the order is lost and a duplicate key keeps the value from the last pair.
	public Map<String,String> toMap() {
		Map<String,String> map = new HashMap<String, String>(pairs.size());
		for(Pair p: pairs) {
			map.put(p.getFirst(), p.getSecond());
		}
		return map;
	}
}
