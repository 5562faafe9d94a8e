/*
 * Base for choice, sequence and all groups. It keeps an ordered list of child particles, each of
 * which is told that this group is its parent when it is added. It delegates its own minOccurs and
 * maxOccurs to a ParticleImpl created from 1L and 1L. The occurrence tests compare those values
 * with BigInteger zero and one, and clone copies both the particles and the occurrence data.
 */
package weblogic.xml.schema.model;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * This class is the abstract base class for the element-only content models
 * (choice, sequence, and all).
 */
public abstract class XSDModelGroup extends XSDObject implements XSDParticle,
   Cloneable
{
  private List particles = new ArrayList();
  private ParticleImpl particleInfo = new ParticleImpl(1L, 1L);

  public List getContentModel() {
    return Collections.unmodifiableList(particles);
  }

  /**
   * Particles must also be XSDObjects, since each one is cast so that its parent can be set.
   */
  public void addParticle(XSDParticle particle) {
    particles.add(particle);
    ((XSDObject)particle).setParent(this);
  }

  public java.math.BigInteger getMaxOccurs() {
    return particleInfo.getMaxOccurs();
  }

  public void setMaxOccurs(java.math.BigInteger maxOccurs) {
    particleInfo.setMaxOccurs(maxOccurs);
  }

  public java.math.BigInteger getMinOccurs() {
    return particleInfo.getMinOccurs();
  }

  public void setMinOccurs(java.math.BigInteger minOccurs) {
    particleInfo.setMinOccurs(minOccurs);
  }

  public boolean isMinSet() {
    return particleInfo.isMinSet();
  }

  public boolean isMaxSet() {
    return particleInfo.isMaxSet();
  }

  public boolean isMaxUnbounded() {
    return particleInfo.isMaxUnbounded();
  }

  public void setMaxUnbounded(boolean maxUnbounded) {
    particleInfo.setMaxUnbounded(maxUnbounded);
  }

  public boolean isMinOccursZero() {
    // BigInteger.equals returns false for a null argument, so a null from getMinOccurs counts as
    // not zero.
    return BigInteger.ZERO.equals(particleInfo.getMinOccurs());
  }

  public boolean isMaxOccursZero() {
    return BigInteger.ZERO.equals(particleInfo.getMaxOccurs());
  }

  public boolean isMinOccursOne() {
    return BigInteger.ONE.equals(particleInfo.getMinOccurs());
  }

  public boolean isMaxOccursOne() {
    return BigInteger.ONE.equals(particleInfo.getMaxOccurs());
  }

  protected void getSubAttributes(List attributes, boolean settingAllNamespaces)
  {
    super.getSubAttributes(attributes, settingAllNamespaces);
    addParticleAttributues(attributes,this);
  }

  public XSDObjectIterator getChildren() {
    return new ChildItr(this);
  }

  public Object clone() {
    XSDModelGroup copy = (XSDModelGroup) super.clone();
    if (particles == null) {
      copy.particles = null;
    } else {
      // Each child is cloned and re-added through addParticle, so the cloned children name the
      // copy as their parent.
      copy.particles = new ArrayList(particles.size());
      for(Iterator i = particles.iterator(); i.hasNext(); ) {
        XSDParticle next = (XSDParticle)i.next();
        copy.addParticle((XSDParticle)next.clone());
      }
    }

    // The occurrence data is cloned too, so setting minOccurs or maxOccurs on the copy leaves this
    // group unchanged.
    copy.particleInfo = (ParticleImpl) this.particleInfo.clone();

    return copy;

  }
}
