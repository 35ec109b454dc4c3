package com.zentetix.v2.adapters;

import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentetix.v2.androidlib.IView;
import com.zentetix.v2.androidlib.SectionListItem;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.imageloaders.BitmapLoader;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.widgets.R;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.WordUtils;

/**
 * a BaseAdapter wrapper, that allows inserting text dividers before items. Sections are created if
 * succesive items' sections are different.
 *  
 * <br><br>
 * 
 * <b>Conventions:</b>
 * <ul>
 * <li><i>position</i> refers to the position inside the sectioned list.</li> 
 * <li><i>Corectedposition</i> refers to the data set of the underlying list adapter</li>
 * </ul>
 */
public final class SectionedListAdapter extends BaseAdapter 
implements ListAdapter, AdapterView.OnItemClickListener, IView {
	
	private int viewTypeCount;
	private View transparentSectionView;
	private final DataSetObserver dataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			super.onChanged();
			updateSessionCache();
		}

		@Override
		public void onInvalidated() {
			super.onInvalidated();
			updateSessionCache();
		}
	};
	private final ListAdapter linkedAdapter;
	/**
	 * LinkedHashMap keeps keys in ascending position order. makeSectionInvisibleIfFirstInList
	 * relies on that order to stop its loop early.
	 */
	private final Map<Integer, String> sectionPositions = new LinkedHashMap<Integer, String>();
	private final Map<Integer, Integer> itemPositions = new LinkedHashMap<Integer, Integer>();
	private final Map<View, String> currentViewSections = new HashMap<View, String>();
	private AdapterView.OnItemClickListener linkedListener;
	protected LayoutInflater inflater;
	
	private String mComponentName;
	private String mGravity;
	
	private View mHeaderView;
	

	/**
	 * Create a new section adapter given an underlying adapter and a component name. 
	 *
	 *@param linkedAdapter the underlying adapter that gives the section items.
	 *
	 *@param componentName the component name of the section, according to 
	 *<code>IPConstants.app_settings</code> static hash map. 
	 */
	public SectionedListAdapter(LayoutInflater inflater, String componentName, String headerAlignment, ListAdapter linkedAdapter) {
		this.linkedAdapter = linkedAdapter;
		// The name is trimmed and lowercased because it is built into app_settings keys. A null
		// name or alignment throws here.
		this.mComponentName = componentName.trim().toLowerCase();
		this.mGravity = headerAlignment.toLowerCase();
		this.inflater = inflater;
		
		// Keeps the position maps in step with every change of the linked adapter.
		linkedAdapter.registerDataSetObserver(dataSetObserver);

		updateSessionCache();
	}
	
	/**
	 * Another version of the adapter for use with custom section structure.
	 * */
	public SectionedListAdapter(View headerView, String componentName, ListAdapter linkedAdapter) {
		this.linkedAdapter = linkedAdapter;
		this.mComponentName = componentName.toLowerCase();
		this.mHeaderView = headerView;
		if (headerView != null) {
			this.inflater = LayoutInflater.from(headerView.getContext());
		}

		linkedAdapter.registerDataSetObserver(dataSetObserver);

		updateSessionCache();
	}

	private boolean isTheSame(String previousSection, String newSection) {
		return previousSection == null ? newSection == null : previousSection.equals(newSection);
	}

	/**
	 * Rebuilds the position maps from the linked adapter. A header is inserted whenever an item's
	 * section differs from the previous one. For sections A, A, B this gives 0 = header A, 1 =
	 * item 0, 2 = item 1, 3 = header B, 4 = item 2, so getCount is 2 + 3 = 5.
	 */
	private synchronized void updateSessionCache() {
		int currentPosition = 0;
		int correctedPosition;
		// Starting from null means leading items whose section is null get no header.
		String previousSection = null;
		SectionListItem listItem;

		sectionPositions.clear();
		itemPositions.clear();
		// The section type takes the extra last index, so it never collides with the linked
		// adapter's types 0..n-1.
		viewTypeCount = linkedAdapter.getViewTypeCount() + 1;

		for (int i = 0, count = linkedAdapter.getCount(); i < count; i++) {
			// Every item of the linked adapter must be a SectionListItem, or this cast throws.
			listItem = (SectionListItem) linkedAdapter.getItem(i);
			correctedPosition = i;
			if (!isTheSame(previousSection, listItem.mSection)) {
				sectionPositions.put(currentPosition, listItem.mSection);
				previousSection = listItem.mSection;
				++currentPosition;
			}
			itemPositions.put(currentPosition, correctedPosition);
			++currentPosition;
		}
	}

	@Override
	public synchronized int getCount() {
		return sectionPositions.size() + itemPositions.size();
	}
	

	@Override
	public synchronized Object getItem(int position) {
		if (isSection(position)) {      
			return sectionPositions.get(position);
		} else {
			int linkedItemPosition = getLinkedPosition(position);
			return linkedAdapter.getItem(linkedItemPosition);
		}
	}

	/**
	 * Check if a position contains a section.
	 *@param position the position to check.
	 *@return true if position contains a section.
	 */
	public synchronized boolean isSection(int position) {
		return sectionPositions.containsKey(position);
	}
	
	/**
	 * Return the name of the section.
	 *@param position index of the section
	 *@return the name of the section, or null if the position doesn't correspond to a section.
	 */
	public synchronized String getSectionName(int position) {
		return isSection(position) ? sectionPositions.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// A header's id comes from its name's hash, so headers with equal names get equal ids.
		return  (isSection(position) ? sectionPositions.get(position).hashCode() : 
			linkedAdapter.getItemId(getLinkedPosition(position)));
	}

	/**
	 * Returns null for header positions. Callers must check isSection first, because unboxing null
	 * into an int throws.
	 */
	protected Integer getLinkedPosition(int position) {
		return itemPositions.get(position);
	}

	@Override
	public int getItemViewType(int position) {
		return isSection(position) ? viewTypeCount - 1 : linkedAdapter.getItemViewType(getLinkedPosition(position));
	}
	
	private View getSectionView(View convertView, String title) {
		
		View sectionView = convertView;
		
        if (sectionView == null) {
        	sectionView = createNewSectionView();
        }
        
        setSectionText(title, sectionView);
        
        replaceSectionViewsInMaps(title, sectionView);
        
        return sectionView;
	}
	
	/**
	 * Set the text of the section header
	 *@param section the text 
	 *@param sectionView the view of the section
	 * */
	protected void setSectionText(String section, View sectionView) {
		String key_bg_color = "";
		String key_text_color = "";
		String key_icon = "";		
		
		if (StringUtils.isNotEmpty(mComponentName)) {
			key_bg_color = "app_std_" + mComponentName + "_section_header_bg_color";
			key_text_color = "app_std_" + mComponentName + "_section_header_text_color";
			key_icon = "app_std_" + mComponentName + "_section_header_ico";
		}
		
		// The keys stay empty when there is no component name, so nothing is styled then.
		if (key_bg_color.length() == 0 || 
				key_text_color.trim().length() == 0 ||
				key_icon.trim().length() == 0) 
			return;
		
		ImageView bgImageView = (ImageView) sectionView.findViewById(R.id.background_container);
		if (IPConstants.app_settings.containsKey(key_bg_color)) {
			ColorDrawable colorBg = new ColorDrawable(HackyColorParser.parseColor(IPConstants.app_settings.get(key_bg_color)));
			bgImageView.setBackgroundDrawable(colorBg);		
			}
		// Runs after the color step, so the image replaces the color when both settings exist.
		if (IPConstants.app_settings.containsKey("app_std_header_section_image")) {
			bgImageView.setBackgroundDrawable((BitmapDrawable)BitmapLoader.getImage(IPConstants.app_settings.get(("app_std_header_section_image")),
					sectionView.getContext()));
		}
		TextView textView = (TextView)sectionView.findViewById(R.id.section_title);
		textView.setText(WordUtils.capitalize(section));
		if (IPConstants.app_settings.containsKey(key_text_color)) {
			textView.setTextColor(HackyColorParser.parseColor( IPConstants.app_settings.get(key_text_color) ));
		}		
		ImageView imageView = (ImageView)sectionView.findViewById(R.id.section_icon);
		
		// Only the "course" component scales its icon, to 0.75. The others hide the icon when the
		// loader returns no image.
		if (this.mComponentName.equalsIgnoreCase("course")) {
			if (IPConstants.app_settings.containsKey(key_icon)) {
				imageView.setImageDrawable((BitmapDrawable)
						BitmapLoader.getScaledImage(IPConstants.app_settings.get(key_icon), 0.75f, sectionView.getContext()));
			}
		} else {
			if (IPConstants.app_settings.containsKey(key_icon)) {
				Drawable sectionIcon = (BitmapDrawable) BitmapLoader.getImage(IPConstants.app_settings.get(key_icon), 
						sectionView.getContext());
				
				if (sectionIcon != null) {
					imageView.setImageDrawable(sectionIcon);
				} else {
					imageView.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Replace or put for the first time the section title in the session cache.
	 *@param sectionName the string to set in the key
	 *@param sectionView the value of the key
	 * */
	protected synchronized void replaceSectionViewsInMaps(String sectionName, View sectionView) {
		// Keyed by view, so a recycled header view keeps only its latest title.
		if (currentViewSections.containsKey(sectionView)) {
			currentViewSections.remove(sectionView);
		}
        currentViewSections.put(sectionView, sectionName);
	}
	
	/**
	 * Creates a new section view according to the component name. If 
	 * no component name was set for the section, the view uses the default header 
	 * view for a section.
	 *@return The new created view.
	 * */
	protected View createNewSectionView() {
		View sectionView = null;
		// With no component name, the same header view instance is returned on every call.
		if (this.mComponentName == null || this.mComponentName.equals("")) {
			sectionView = this.mHeaderView;
		} else {
			
			sectionView = inflater.inflate(R.layout.section_view, null);
			RelativeLayout.LayoutParams icoLayoutParams =
					new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
			RelativeLayout.LayoutParams textLayoutParams = 
					new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
			
			try {
				ImageView iv = (ImageView) sectionView.findViewById(R.id.section_icon);
				TextView tv = (TextView) sectionView.findViewById(R.id.section_title);

			} catch (Exception e) {
				e.printStackTrace();
				
				
				return sectionView;
			} finally {
				ImageView iv = (ImageView) sectionView.findViewById(R.id.section_icon);
				TextView tv = (TextView) sectionView.findViewById(R.id.section_title);
				icoLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				textLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				icoLayoutParams.setMargins(5, 0, 10, 0);
				// A null or empty gravity adds no alignment rules. Any value other than left or
				// center is treated as right.
				if (StringUtils.isNotEmpty(mGravity)) {
					if (mGravity.equalsIgnoreCase("left")) {
						icoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						textLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.section_icon);
					}
					else if (mGravity.equalsIgnoreCase("center")) {
						icoLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
						textLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.section_icon);
					}
					else /* align right */ {
						icoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						textLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.section_icon);
					}
				}
				
				iv.setLayoutParams(icoLayoutParams);
				tv.setLayoutParams(textLayoutParams);
				

			}
			
			
			
			
		} return sectionView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return isSection(position) ?        
				getSectionView(convertView, sectionPositions.get(position)) : 
					linkedAdapter.getView(getLinkedPosition(position), convertView, parent);        
	}

	@Override
	public int getViewTypeCount() {
		return viewTypeCount;
	}

	@Override
	public boolean hasStableIds() {
		return linkedAdapter.hasStableIds();
	}

	@Override
	public boolean isEmpty() {
		// Headers exist only with items, so emptiness matches the linked adapter.
		return linkedAdapter.isEmpty();
	}

	@Override
	public void registerDataSetObserver(final DataSetObserver dataSetObserver) {
		linkedAdapter.registerDataSetObserver(dataSetObserver);
	}

	@Override
	public void unregisterDataSetObserver(final DataSetObserver dataSetObserver) {
		linkedAdapter.unregisterDataSetObserver(dataSetObserver);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return linkedAdapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		// Headers count as enabled so that clicks on them reach onItemClick and sectionClicked.
		return isSection(position) ? true : linkedAdapter.isEnabled(getLinkedPosition(position));
	}

	/**
	 * Set the section above the top of the list view invisible.
	 *@param firstVisibleItem index of the first visible item.
	 * */
	public void makeSectionInvisibleIfFirstInList(int firstVisibleItem) {
		// If firstVisibleItem is not a header, this is null, no view matches, and every tracked
		// header view is made visible.
		String selectedSection = getSectionName(firstVisibleItem);
		boolean alreadySetFirstSectionIvisible = false;
		// Only one view with the matching title is hidden. HashMap order decides which one when
		// several match.
		for (Map.Entry<View, String> itemView: currentViewSections.entrySet())
			if (itemView.getValue().equals(selectedSection) && !alreadySetFirstSectionIvisible) {
                itemView.getKey().setVisibility(View.INVISIBLE);
                alreadySetFirstSectionIvisible = true;
            } else
             itemView.getKey().setVisibility(View.VISIBLE);

		// Each header at or above firstVisibleItem rewrites the transparent view, so the last
		// one wins. With headers at 0 and 5 and firstVisibleItem 4, it ends showing header 0's
		// title.
		for (Map.Entry<Integer, String> entry : sectionPositions.entrySet()) {
			if (entry.getKey() > firstVisibleItem) {
				break;
			}
			setSectionText(entry.getValue(), getTransparentSectionView());
		}
	}

	/**
	 * Get the section-like transparent view when the view has been scrolled up.
	 *@return the transparent view
	 * */
	
	public synchronized View getTransparentSectionView() {
		if (transparentSectionView == null) {
            transparentSectionView = createNewSectionView();

        }
		return transparentSectionView;
	}
	
	/**
	 * Event triggered when a user clicks on a section.
	 *@param section the title of the section
	 * */

	protected void sectionClicked(String section) {}

	@Override
	public void onItemClick(final AdapterView<?> listView, final View view, final int position, final long id) {
		if (isSection(position)) {
            final String section = getSectionName(position);
            sectionClicked(section);
        } else if (linkedListener != null) {
            // Passes the position in the linked adapter but keeps the original id.
            linkedListener.onItemClick(listView, view, getLinkedPosition(position), id);
        }
	}

	/**
	 * Set the on item click listener for the items of the linked adapter.
	 * */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.linkedListener = listener;
	}

}
