/*
 * Persistent base node for a tree of form objects. All node kinds are stored in one table, and
 * each node holds layout and label settings plus an ordered list of children. addChild attaches
 * children: it enforces a single parent and unique sibling names, and copies the domain name down.
 * The parent column is written through the children mapping, while the parent reference is only
 * read back. A node's path is built by walking parent links to the root, and that path becomes the
 * persisted unique string and is used by equals and find(String). The find, getChild and moveChild
 * methods search or reorder children, and setParentOnChildren rebuilds parent links across a
 * subtree.
 */
package com.ralvovio.entities.autoforms;

import com.ralvovio.util.Path;
import com.ralvovio.util.StringUtils;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.DiscriminatorColumn;
import jakarta.persistence.DiscriminatorType;
import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Inheritance;
import jakarta.persistence.InheritanceType;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.OrderColumn;
import jakarta.persistence.Table;
import jakarta.persistence.Transient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "afObject_type", discriminatorType = DiscriminatorType.INTEGER)
@DiscriminatorValue("-1")
@Table(name="afObject")
public abstract class AFObject implements Serializable {

	private static final long serialVersionUID = 7602273274152728737L;

	/**
	 * Numeric codes held in type. find(int, ...) prunes on their order, so a sought code lower
	 * than a node's own type is treated as not present below that node.
	 */
	public static final int DOMAIN = 0;
	public static final int GROUP = 1;
	public static final int DEFINTION = 2;
	public static final int PAGE = 3;
	public static final int SECTION = 4;
	public static final int FIELD = 5;
	
	protected Integer id;
	/**
	 * Starts as an empty list, so addChild and the finders work on a new node. The full
	 * constructor and setChildren keep whatever list they are given rather than copying it.
	 */
	protected List<AFObject> children = new ArrayList<AFObject>();
	protected String name;
	protected String description;
	protected String label;
	protected String colourCode;
	protected String backgroundImage;
	protected String labelUrl;
	protected String domainName;
	protected String tumourGroup;
	/**
	 * These layout defaults survive only the no-arg, two-argument and three-argument constructors.
	 * The full constructor overwrites hAlign, vAlign, labelAlign, labelType and alignment with its
	 * arguments.
	 */
	protected String hAlign = "left";
	protected String vAlign = "top";
	protected String labelAlign = "left";
	protected String labelType = "text";
	protected String alignment = "horizontal";
	/**
	 * Both dates default to the moment of construction, and the full constructor replaces them.
	 */
	protected Date creationDate = new Date();
	protected Date modifiedDate = new Date();
	protected Integer width;
	protected Integer height;
	protected int type = -1;
	
	private String roles;
	
	protected AFObject parent;

	public AFObject() {
	}
	
	public AFObject(String label, String name, String domainName) {
		this.label = label;
		this.name = name;
		this.domainName = domainName;
	}
	
	/**
	 * uniqueString is accepted but never stored, because getUniqueString always derives it from
	 * the path.
	 */
	public AFObject (String backgroundImage
			, List<AFObject> children
			, AFObject parent
			, String colourCode
			, Date creationDate
			, String description
			, Integer height
			, String label
			, String labelAlign
			, String labelType
			, String labelUrl
			, Date modifiedDate
			, String name
			, Integer width
			, String alignment
			, String uniqueString
			, String domainName
			, String HAlign
			, String VAlign
			, String roles
			, String tumourGroup) {
		this.backgroundImage = backgroundImage;
		this.children = children;
		this.parent = parent;
		this.colourCode = colourCode;
		this.creationDate = creationDate;
		this.description = description;
		this.height = height;
		this.label = label;
		this.labelAlign = labelAlign;
		this.labelType = labelType;
		this.labelUrl = labelUrl;
		this.modifiedDate = modifiedDate;
		this.name = name;
		this.width = width;
		this.alignment = alignment;
		this.domainName = domainName;
		this.hAlign = HAlign;
		this.vAlign = VAlign;
		this.roles = roles;
		this.tumourGroup = tumourGroup;
	}
	
	/**
	 * @param domain
	 * @param name
	 */
	public AFObject(String domain, String name) {
		this.name = name;
		this.domainName = domain;
	}
	
	/**
	 * Mapping annotations sit on getters, so JPA uses property access: every persisted value
	 * passes through these getters and setters, including the computed unique string and the no-op
	 * setUniqueString.
	 */
	@Id
	@GeneratedValue(strategy=GenerationType.IDENTITY)
	@Column(name="afObject_id", unique=false, nullable=false, insertable=true, updatable=false)
	public Integer getId() {
		return this.id;
	}

	public void setId(Integer id) {
		this.id = id;
	}
	
	@Column(name="afObject_bgColour")
	public String getBackgroundImage(){
		return backgroundImage;
	}
	
	public void setBackgroundImage(String backgroundImage){
		this.backgroundImage = backgroundImage;
	}
	
	/**
	 * Owning side of the parent link. Cascade ALL persists and removes the whole subtree with this
	 * node, orphanRemoval deletes a child dropped from this list, and child_index stores list
	 * order so a moveChild swap survives a reload.
	 */
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, orphanRemoval=true)
    @JoinColumn(name = "afObject_parent", nullable = true)
	@OrderColumn(name = "child_index")
    public List<AFObject> getChildren() {
	    return children;
    }
	
	public void setChildren(List<AFObject> children) {
		this.children = children;
	}
	
	/**
	 * Read-only mirror of afObject_parent: it is neither insertable nor updatable. setParent alone
	 * therefore never changes the stored parent; only membership in a parent's children list does.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "afObject_parent", insertable = false, updatable = false, nullable = true)
	public AFObject getParent() {
		return this.parent;
	}

	public void setParent(AFObject parent) {
		this.parent = parent;
	}
	
	@Column(name="afObject_colourCode")
	public String getColourCode() {
		return this.colourCode;
	}

	public void setColourCode(String colourCode) {
		this.colourCode = colourCode;
	}

	@Column(name="afObject_creationDate", nullable=true, insertable=true, updatable=true)
	public Date getCreationDate() {
		return this.creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}
	
	@Column(name="afObject_description", length=1024, nullable=true, insertable=true, updatable=true)
	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Column(name="afObject_height")
	public Integer getHeight() {
		return height;
	}

	public void setHeight(Integer height) {
		this.height = height;
	}

	@Column(name="afObject_label", unique=false, nullable=false, insertable=true, updatable=true, length=1024)
	public String getLabel() {
		return this.label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Column(name="afObject_labelAlign",nullable=true, insertable=true, updatable=true)
	public String getLabelAlign() {
		return this.labelAlign;
	}

	public void setLabelAlign(String labelAlign) {
		this.labelAlign = labelAlign;
	}

	@Column(name="afObject_labelType", nullable=true, insertable=true, updatable=true)
	public String getLabelType() {
		return this.labelType;
	}

	public void setLabelType(String labelType) {
		this.labelType = labelType;
	}

	@Column(name="afObject_labelUrl", nullable=true, insertable=true, updatable=true)
	public String getLabelUrl() {
		return this.labelUrl;
	}

	public void setLabelUrl(String labelUrl) {
		this.labelUrl = labelUrl;
	}

	@Column(name="afObject_modifiedDate", nullable=true, insertable=true, updatable=true)
	public Date getModifiedDate() {
		return this.modifiedDate;
	}

	public void setModifiedDate(Date modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	@Column(name="afObject_name", unique=false, nullable=false, insertable=true, updatable=true)
	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Column(name="afObject_width")
	public Integer getWidth() {
		return width;
	}

	public void setWidth(Integer width) {
		this.width = width;
	}

	@Column(name="afObject_alignment")
	public String getAlignment() {
		return alignment;
	}

	public void setAlignment(String alignment) {
		this.alignment = alignment;
	}
	
	/**
	 * The unique string is computed from the path of this node;
	 * a value passed to the setter is ignored.
	 */
	@Column(name = "afObject_uniqueString", nullable = false, insertable = true)
	public String getUniqueString() {
		return getPath().toString();
	}

	public void setUniqueString(String uniqueString) {
	}
	
	@Column(name="afObject_domName", unique = false, nullable = false, insertable = true, updatable = true)
	public String getDomainName() {
		return domainName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}
	
	@Column(name="afObject_hAlign")
	public String getHAlign() {
		return hAlign;
	}

	public void setHAlign(String hAlign) {
		this.hAlign = hAlign;
	}

	@Column(name="afObject_vAlign")
	public String getVAlign() {
		return vAlign;
	}

	public void setVAlign(String vAlign) {
		this.vAlign = vAlign;
	}

	@Column(name="roles", length=2000) 
	public String getRoles() {
		return roles;
	}

	public void setRoles(String roles) {
		this.roles = roles;
	}
	
	@Column(name="tumourGroup", unique = false, nullable = true, insertable = true, updatable = true)
	public String getTumourGroup() {
		return tumourGroup;
	}

	public void setTumourGroup(String tumourGroup) {
		// Any value that StringUtils.isEmpty accepts is stored as null, so the column holds null
		// rather than that value.
		if(StringUtils.isEmpty(tumourGroup))
			this.tumourGroup = null;
		else
			this.tumourGroup = tumourGroup;
	}
	
	/**
	 * Adds child object to children. This will set it's parent
	 * to this.
	 * @param o
	 */
	public void addChild(AFObject o) {
		// Every check runs before any mutation, so a rejected child leaves both nodes unchanged.
		// The name comparison calls o.getName(), so the new child needs a non-null name.
		if(o.getParent() != null)
			throw new IllegalStateException("Child already belongs to another node!");
		for(AFObject child : getChildren()) {
			if(o.getName().equals(child.getName())) {
				throw new IllegalStateException("A child named " + o.getName() + " already exists");
			}
		}
		// The domain name is copied only onto the direct child at the moment it is added. The
		// child's existing descendants keep theirs, and a later setDomainName on this node is not
		// passed down.
		o.setDomainName(this.domainName);
		getChildren().add(o);
		o.setParent(this);
	}
	
	/**
	 * Overrides the equals method to compare
	 * the path of this node with the path
	 * of the other node.
	 */
	public boolean equals(Object o){
		if(this ==  o){
			return true;
		}
	
		if(o instanceof AFObject){
			AFObject otherAFObject = (AFObject) o;
			return getPath().toString().equals(otherAFObject.getPath().toString());
		}else{
			return false;
		}
	}

	/**
	 * Hashes the path, as equals compares it.
	 */
	public int hashCode(){
		return getPath().toString().hashCode();
	}
	
	/**
	 * Returns child with given name. 
	 * Will return null if neither matches.
	 * @param name to match
	 * @return the matched child, otherwise null
	 */
	public AFObject getChild(final String name) {
		// Linear scan that returns the first child in list order whose name equals the argument.
		// Each child must have a non-null name.
		for(Iterator<AFObject> i = getChildren().iterator(); i.hasNext(); ) {
			AFObject o = i.next();
			if(o.getName().equals(name))
				return o;
		}
		return null;
	}
	
	/**
	 * Returns child with given id
	 * @param id to match
	 * @return the matched child, null if not found
	 */
	public AFObject getChild(Integer id) {
		// getId() is called on every child, so each child must already carry an id. IDENTITY
		// generation assigns an id only on insert.
		for(Iterator<AFObject> i = getChildren().iterator(); i.hasNext(); ) {
			AFObject o = i.next();
			if(o.getId().equals(id))
				return o;
		}
		return null;
	}
	
	/**
	 * Return node with given path.
	 * @param path to match
	 * @return the matched node, null if not found
	 */
	public AFObject find(String path) {
		// Prunes by string prefix: children are searched only when the sought path starts with
		// this node's path. The first match found depth-first in child order is returned.
		String thisPath = getPath().toString();
		if(thisPath.equals(path))
			return this;
		
		if(path.startsWith(thisPath)) {
			for(AFObject child : getChildren()) {
				AFObject found = child.find(path);
				if(found != null)
					return found;
			}
		}
		
		return null;
	}

	/**
	 * Return the node with the given class and id
	 * @param clazz the class
	 * @param id the id
	 * @return the matched node, null if not found
	 */
	public AFObject find(Class<?> clazz, Integer id) {
		// The class must match exactly, so a subclass instance never matches a superclass
		// argument, and a null id never matches. This node is tested first, then each child's
		// subtree in order.
		if(this.getClass() == clazz && (id != null && id.equals(this.id))) {
			return this;
		}
		for(Iterator<AFObject> i = getChildren().iterator(); i.hasNext(); ) {
			AFObject o = i.next();
			AFObject match = o.find(clazz, id);
			if(match != null) {
				return match;
			}
		}
		return null;
	}

	public AFObject find(int atype, Integer aid) {
		// aid must be non-null. Example: searching for SECTION (4) from a node whose type is FIELD
		// (5) fails the equality test, then 4 < 5 returns null without visiting any child.
		if(atype == this.type && aid.equals(this.id)) {
			return this;
		}
		if(atype < type)
			return null;
		for(Iterator<AFObject> i = getChildren().iterator(); i.hasNext(); ) {
			AFObject o = i.next();
			AFObject match = o.find(atype, aid);
			if(match != null) {
				return match;
			}
		}
		return null;
	}

	public AFObject find(int atype, String name) {
		// Same search as the id version, matching on name instead. The sought name must be
		// non-null.
		if(atype == this.type && name.equals(this.name)) {
			return this;
		}
		if(atype < type)
			return null;
		for(Iterator<AFObject> i = getChildren().iterator(); i.hasNext(); ) {
			AFObject o = i.next();
			AFObject match = o.find(atype, name);
			if(match != null) {
				return match;
			}
		}
		return null;
	}

	/**
	 * Find all child objects of this type.
	 * @param clazz the class to find
	 * @return a list of objects matching the class
	 */
	public List<AFObject> find(Class<?> clazz) {
		// This node itself is never included. A matching child is added without searching beneath
		// it; otherwise its subtree is searched. Example: in A, B, C, where B is a child of A and
		// C a child of B, and both are of the sought class, searching from A returns only B.
		List<AFObject> list = new ArrayList<AFObject>(100);
		for(Iterator<AFObject> i = getChildren().iterator(); i.hasNext(); ) {
			AFObject o = i.next();
			if(o.getClass() == clazz)
				list.add(o);
			else
				list.addAll(o.find(clazz));
		}
		return list;
	}
	
	/**
	 * Move the child at the given index by amount
	 * @param index
	 * @param amount
	 */
	public void moveChild(int index, int amount) {
		// Swaps two positions rather than shifting the list. Example: children [a, b, c] with
		// moveChild(0, 2) gives newPos 2; set(2, a) returns c, and set(0, c) leaves [c, b, a]. A
		// newPos outside 0..size-1 changes nothing.
		AFObject item = getChildren().get(index);
		if(item != null) {
			int newPos = index + amount;
			if(newPos >= 0 && newPos < getChildren().size()) {
				AFObject temp = getChildren().set(newPos, item);
				getChildren().set(index, temp);
			}
		}
	}
	
	/**
	 * Move the child with the given id by amount relative to its current position.
	 * @param id
	 * @param amount
	 */
	public void moveChild(Integer id, int amount) {
		// Resolves the id to a child through getChild(Integer), then to its list index, and
		// delegates to the index-based swap.
		moveChild(getChildren().indexOf(getChild(id)), amount);
	}
	
	/**
	 * Return the expected parent class. 
	 * @return
	 */
	public @Transient Class getParentClass() {
		// Checks run in order and the first instanceof match wins. An instance of none of these
		// six classes gets null, the same result as FormDomain.
		if(this instanceof FormDomain) 
			return null;
		if(this instanceof FormGroup) 
			return FormDomain.class;
		if(this instanceof FormDefinition) 
			return FormGroup.class;
		if(this instanceof FormPage) 
			return FormDefinition.class;
		if(this instanceof FormSection)  
			return FormPage.class;
		if(this instanceof FormField) 
			return FormPage.class;
		
		return null;
	}
	
	/**
	 * Return the expected child class.
	 * @return
	 */
	public @Transient Class getChildClass() {
		// Same ordered instanceof chain as getParentClass, giving one level down. FormField, and
		// any class outside the six, yields null.
		if(this instanceof FormDomain) 
			return FormGroup.class;
		if(this instanceof FormGroup) 
			return FormDefinition.class;
		if(this instanceof FormDefinition) 
			return FormPage.class;
		if(this instanceof FormPage) 
			return FormSection.class;
		if(this instanceof FormSection) 
			return FormField.class;
		if(this instanceof FormField) 
			return null; // null means it doesn't matter or it cannot be added
		
		return null;
	}
	
	/**
	 * Returns the child object. 
	 * @return
	 */
	public abstract AFObject createChild();
	
	public @Transient int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Return a flattened set of this node and all descendant nodes.
	 * @return the set of nodes
	 */
	public Set<AFObject> toFlatList() {
		// Preorder recursion: each node builds its own set and merges it into its parent's set.
		Set<AFObject> list = new HashSet<AFObject>();
		list.add(this);
		for(AFObject o : getChildren()) {
			list.addAll(o.toFlatList());
		}
		return list;
	}

	/**
	 * Copies data from another object; does nothing here.
	 * @param from the object to copy from
	 */
	public void copyDataFrom(AFObject from) {
	}
	
	/**
	 * Returns the path of this node.
	 * @return the path of this node
	 */
	public @Transient Path getPath() {
		// Calls prepend for each node, from this one up through its parent links to the root. A
		// node with no parent yields a path built from itself alone.
		Path path = new Path();
		AFObject node = this;
		while(node != null) {
			path.prepend(node);
			node = node.getParent();
		}
		return path;
	}
	
	public String toString() {
		// Returns the name as is, which is null until a name is set.
		return getName();
	}
	
	/**
	 * Sets the parent of all children to the correct object. Recursive.
	 */
	public void setParentOnChildren(){
		// Depth-first reassignment of parent on every descendant. Use it when the children lists
		// are populated but the parent references are not, since getPath, getUniqueString and
		// find(String) read them.
		for(AFObject child : getChildren()){
			child.setParent(this);
			child.setParentOnChildren();
		}
	}
}
