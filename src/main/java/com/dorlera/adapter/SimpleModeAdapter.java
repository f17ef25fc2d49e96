/*
 * Binds a list of ListRow descriptions to Android list item views. The adapter keeps a private
 * copy of the caller's list and refills it from that list in notifyDataSetChanged. getView creates
 * or recycles a ListRowView, which inflates the row's layout once; its setData then walks the
 * row's RowContent entries, finds each child by id, and applies visibility, background, text,
 * image, check state and listeners. Every click, long-click, check and image-load callback goes to
 * the optional SimpleAdapterListeners, and each handler checks it for null first.
 */
package com.dorlera.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.util.ImageLoaderOptionsCreater;
import uk.co.senab.photoview.util.Validator;

public class SimpleModeAdapter extends BaseAdapter {

	/**
	 * Private copy read by getCount, getItem and getView. It changes only through setData or
	 * notifyDataSetChanged, so edits to the caller's list stay hidden until notify is called.
	 */
	private List<ListRow> rows = new ArrayList<ListRow>();
	private Context context;
	private SimpleAdapterListeners simpleAdapterListeners;
	/**
	 * Holds the caller's list by reference, not a copy; notifyDataSetChanged refills rows from it.
	 */
	private List<ListRow> tempRows = new ArrayList<ListRow>();

	public SimpleModeAdapter(Context context, List<ListRow> rows) {
		this.context = context;
		tempRows = rows;
		this.rows.addAll(rows);
	}

	public SimpleModeAdapter(Context context, List<ListRow> rows,
			SimpleAdapterListeners simpleAdapterListeners) {
		this.context = context;
		tempRows = rows;
		this.rows.addAll(rows);
		this.simpleAdapterListeners = simpleAdapterListeners;
	}

	/**
	 * Replaces both lists but does not notify; call notifyDataSetChanged afterwards so the list
	 * refreshes.
	 */
	public void setData(List<ListRow> rows) {
		tempRows = rows;
		this.rows = new ArrayList<ListRow>(rows);
	}

	@Override
	public void notifyDataSetChanged() {
		// Copies from tempRows before telling observers, so the count and items they read match
		// the caller's current list.
		rows.clear();
		rows.addAll(tempRows);
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so an item's id changes when rows move.
		return position;
	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {

		ListRow listRow = rows.get(position);
		View view = convertView;

		// A fresh view inflates its row's own layout. A recycled one keeps the layout it was first
		// built with and only rebinds, because BaseAdapter reports a single view type. If the
		// row's layout_id differs, a child lookup can fail, and setData then stops at the first
		// missing view.
		if (view == null) {
			view = new ListRowView(context, listRow, convertView, parent,
					position);
		} else {
			((ListRowView) view).setData(listRow, convertView, parent,
					position);
		}

		ListRowView listRowView = (ListRowView) view;
		// The listener is replaced on every bind. The callback gets the convertView passed to this
		// call, which is null when the view was just created, plus the position captured here.
		listRowView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (simpleAdapterListeners != null
						&& simpleAdapterListeners.getClickListenrInterface() != null) {
					simpleAdapterListeners.getClickListenrInterface().onClick(
							arg0, convertView, parent, position);
				}
			}
		});

		listRowView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				if (simpleAdapterListeners != null
						&& simpleAdapterListeners.getLongClickListenrInterface() != null) {
					simpleAdapterListeners.getLongClickListenrInterface()
							.onLongClick(arg0, convertView, parent,
									position);
				}
				// Returning false leaves the long click unconsumed, so the platform's own handling
				// still runs.
				return false;
			}
		});

		return view;
	}

	public class ListRowView extends RelativeLayout {

		private Context context;
		private ListRow row;

		public ListRowView(Context context, ListRow row, View convertView,
				ViewGroup parent, int index) {
			super(context);
			this.row = row;
			this.context = context;
			// The inflated layout becomes this row view's child, and setData later finds children
			// by id inside it.
			addView(inflate(context, row.getLayout_id(), null));
			setData(row, convertView, parent, index);

		}

		/**
		 * Sets the text of the TextView named by the content's layout id, applying only its layout
		 * params. It skips the size, color, gravity, charSequence and listener settings that
		 * setData applies on the other path. The text must be non-null, since replaceAll runs on
		 * it before any check.
		 */
		public void showHighLightView(TextViewContent textViewContent) {
			String keyWords = textViewContent.getHighLightKeyWords();
			int layoutId = textViewContent.getLayout_id();
			TextView textView = (TextView) findViewById(layoutId);

			if (textViewContent.getParams() != null) {
				textView.setLayoutParams(textViewContent.getParams());
			}

			String text = textViewContent.getText();
			// Pads brackets and adds a space after commas, so "f(a,b)" becomes "f ( a, b ) ";
			// match positions below refer to this rewritten text.
			text = text.replaceAll("\\(", " ( ");
			text = text.replaceAll("\\)", " ) ");
			text = text.replaceAll("\\,", ", ");

			// Null or empty keywords just show the rewritten text.
			if (null == keyWords || "".equals(keyWords)) {
				textView.setText(text);
				return;
			}
			// After whitespace removal the keyword length equals keyLength, so start has one slot
			// per keyword character.
			keyWords = keyWords.trim();
			keyWords = getKeyWords(keyWords);
			int keyLength = getInputLenght(keyWords);
			boolean isHighLight = false;
			// Catches keywords that were only whitespace and are empty after getKeyWords.
			if ("".equals(keyWords) || null == keyWords
					|| keyWords.length() == 0) {
				textView.setText(text);
				return;
			}

			if (!text.equals("")) {
				textView.setText(text);
				if (keyWords.length() > 0) {
					// Search offset for the next keyword character, one past the previous match,
					// so the characters must appear in order.
					int index = 0;
					// position of the last matched character in text
					int matchStart = 0;
					// start[i] is the position in text of the i-th keyword character, or -1 when
					// it was not found.
					int[] start = new int[keyLength];
					for (int i = 0; i < start.length; i++) {
						start[i] = -1;
					}

					String keyTemp = "";
					SpannableString result = new SpannableString(text);
					for (int charIndex = 0; charIndex < keyWords.length(); charIndex++) {
						boolean isFind = false;
						int indexRec = -1;
						keyTemp = "" + keyWords.charAt(charIndex);
						keyTemp = keyTemp.trim();
						if (null != keyTemp && !"".equals(keyTemp)) {
							// Both branches break, so this loop runs at most once: a single
							// indexOf from index.
							for (int resultTempCount = index; resultTempCount < text
									.length(); resultTempCount++) {
								isFind = false;
								indexRec = text.substring(resultTempCount,
										text.length()).indexOf(keyTemp);
								if (-1 == indexRec) {
									start[charIndex] = -1;
									break;
								} else {
									// indexRec is relative to the substring starting at index,
									// which is matchStart + 1 after the first match, so adding 1
									// makes matchStart an absolute position. Example with text
									// "abc" and keys "ac": 'a' is found at 0 with no increment,
									// and index becomes 1. 'c' is at 1 in "bc", which the
									// increment turns into 2, so start = [0, 2].
									if (resultTempCount != 0) {
										indexRec++;
									}
									if (indexRec > 0 || indexRec == 0) {
										isFind = true;
										matchStart = matchStart + indexRec;
										start[charIndex] = matchStart;
										index = matchStart + 1;
										break;
									}
								}
							}
						}
						if (isFind) {
							isHighLight = true;
						}
						// Stops at the first missing character or when the text is used up,
						// leaving the later start slots at -1.
						if (index == text.length() || -1 == indexRec) {
							break;
						}
					}

					// result is shown only when at least one keyword character was found;
					// otherwise the plain rewritten text stays.
					if (isHighLight) {
						for (int temp = 0; temp < start.length; temp++) {
							if (start[temp] == -1) {

							}
						}

						textView.setText(result);
					} else {
						textView.setText(text);
					}
				}
			} else {
				textView.setText(text);
			}

		}

		/**
		 * Drops every character that trims to empty (space and other chars up to U+0020), so " a b
		 * " gives "ab".
		 */
		public String getKeyWords(String sInput) {
			String keyWords = "";

			keyWords.trim();
			String bt = "";
			for (int temp = 0; temp < sInput.length(); temp++) {
				bt = "" + sInput.charAt(temp);
				bt = bt.trim();
				if (null != bt && !("".equals(bt))) {
					keyWords = keyWords + bt;
				}
			}
			keyWords.trim();
			return keyWords;
		}

		/**
		 * Counts the same characters getKeyWords keeps, so the result equals the length of that
		 * string.
		 */
		public int getInputLenght(String sInput) {
			int lenght = 0;

			String bt = "";
			for (int temp = 0; temp < sInput.length(); temp++) {
				bt = "" + sInput.charAt(temp);
				bt = bt.trim();
				if (null == bt || ("".equals(bt))) {
				} else {
					lenght++;
				}
			}
			return lenght;
		}

		/**
		 * Applies each RowContent to the child with its layout id. Common settings come first
		 * (visibility, selected, enabled, background, layout params), then type-specific ones
		 * chosen by instanceof. A missing child view logs and ends the whole bind, leaving the
		 * later contents unapplied.
		 */
		public void setData(ListRow row, final View convertView,
				final ViewGroup parent, final int itemPosition) {
			List<RowContent> rowContents = row.getRowContents();
			if (null == rowContents || !(rowContents.size() > 0)) {
				return;
			}
			int contentsSize = rowContents.size();

			for (int index = 0; index < contentsSize; index++) {
				RowContent rowContent = rowContents.get(index);
				int layoutId = rowContent.getLayout_id();
				View view = findViewById(layoutId);
				if (null == view) {
					Log.e("error", "view is null");
					return;
				}
				int visible = rowContent.getVisible();
				// Only the three visibility constants are applied; any other value leaves the
				// view's current visibility.
				switch (visible) {
				case View.VISIBLE:
					view.setVisibility(View.VISIBLE);
					break;
				case View.GONE:
					view.setVisibility(View.GONE);
					break;
				case View.INVISIBLE:
					view.setVisibility(View.INVISIBLE);
					break;
				default:
					break;
				}

				view.setSelected(rowContent.isSelected());
				view.setEnabled(rowContent.isEnabled());

				// Background sources apply in the order bitmap, color, resource, so a later one
				// that is set replaces an earlier one; -1 marks color and resource as unset.
				if (null != rowContent.getBackGroundBitMap()) {
					Drawable drawable = new BitmapDrawable(
							rowContent.getBackGroundBitMap());
					view.setBackgroundDrawable(drawable);
				}

				if (-1 != rowContent.getBackGroundColor()) {
					view.setBackgroundColor(rowContent.getBackGroundColor());
				}

				if (-1 != rowContent.getBackGroundResouceID()) {
					view.setBackgroundResource(rowContent
							.getBackGroundResouceID());
				}
				if (null != rowContent.getParams()) {
					view.setLayoutParams(rowContent.getParams());
				}

				if (rowContent instanceof TextViewContent) {

					TextViewContent textViewContent = (TextViewContent) rowContent;
					// A non-null keyword string, even an empty one, goes to showHighLightView.
					if (null != textViewContent.getHighLightKeyWords()) {
						showHighLightView(textViewContent);
					} else {
						TextView textView = (TextView) findViewById(layoutId);

						textView.setText(textViewContent.getText());

						// charSequence, when set, replaces the plain text set just above.
						if (null != textViewContent.getCharSequence()) {
							textView.setText(textViewContent.getCharSequence());
						}

						// A size or max width of 0 or less leaves the view's current value.
						if (0 < textViewContent.getTextSize()) {
							textView.setTextSize(textViewContent.getTextSize());
						}
						if (0 < textViewContent.getMaxWidth()) {
							textView.setMaxWidth(textViewContent.getMaxWidth());
						}
						if (-1 != textViewContent.getTextColor()) {
							textView.setTextColor(textViewContent
									.getTextColor());
						}

						if (-1 != textViewContent.getGravity()) {
							textView.setGravity(textViewContent.getGravity());
						}

						if (-1 != textViewContent.getLineStyle()) {
							// Replaces all paint flags with the line style plus anti-aliasing, so
							// LINE_UND gives UNDERLINE_TEXT_FLAG | ANTI_ALIAS_FLAG.
							textView.getPaint().setFlags(
									textViewContent.getLineStyle()
											| Paint.ANTI_ALIAS_FLAG);
						}

						if (-1 != textViewContent.getTextColor()) {
							textView.setTextColor(textViewContent
									.getTextColor());
						}

						if (textViewContent.isOnClickable()) {
							textView.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									if (simpleAdapterListeners != null
											&& simpleAdapterListeners
													.getClickListenrInterface() != null) {
										simpleAdapterListeners
												.getClickListenrInterface()
												.onClick(v, convertView,
														parent, itemPosition);
									}
								}
							});
						} else {
							// setOnClickListener makes a view clickable even when given null, so
							// setClickable(false) must follow to clear a recycled row's state.
							textView.setOnClickListener(null);
							textView.setClickable(false);
						}

						if (textViewContent.isOnLongClickable()) {
							textView.setOnLongClickListener(new OnLongClickListener() {

								@Override
								public boolean onLongClick(View v) {
									if (simpleAdapterListeners != null
											&& simpleAdapterListeners
													.getLongClickListenrInterface() != null) {
										simpleAdapterListeners
												.getLongClickListenrInterface()
												.onLongClick(v, convertView,
														parent, itemPosition);
									}
									// Unlike the row-level long click, this consumes the event.
									return true;
								}
							});
						} else {
							textView.setOnLongClickListener(null);
							textView.setLongClickable(false);
						}
					}

				} else if (rowContent instanceof ImageViewContent) {
					ImageViewContent imageViewContent = (ImageViewContent) rowContent;
					ImageView imageView = (ImageView) findViewById(layoutId);
					if (imageViewContent.isOnClickable()) {
						imageView.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (simpleAdapterListeners != null
										&& simpleAdapterListeners
												.getClickListenrInterface() != null) {
									simpleAdapterListeners
											.getClickListenrInterface()
											.onClick(v, convertView, parent,
													itemPosition);
								}
							}
						});
					} else {
						imageView.setOnClickListener(null);
						imageView.setClickable(false);
					}
					// The tag holds the uri of the last load started on this view, and is cleared when
					// another source is shown; a matching tag skips reloading on rebind.
					String uriTag = (String) imageView.getTag();

					// Image sources are tried in order: resource id, async resource id, bitmap,
					// then image file. The synchronous ones clear the tag, so a later async source
					// on this view always loads.
					if (imageViewContent.getImageResource_id() != -1) {
						imageView.setImageResource(imageViewContent
								.getImageResource_id());
						imageView.setTag(null);
					} else {
						if (imageViewContent.getImageAsynResource_id() != -1) {
							String uri = "drawable://"
									+ imageViewContent
											.getImageAsynResource_id();

							if (uriTag == null || !uriTag.equals(uri)) {

								// The old image is cleared first, so a recycled view does not show
								// the previous row's picture while loading.
								imageView.setImageBitmap(null);
								ImageLoader.getInstance().displayImage(uri,
										imageView);
								imageView.setTag(uri);
							}

						} else {
							if (imageViewContent.getImageBitmap() != null) {
								imageView.setImageBitmap(imageViewContent
										.getImageBitmap());
								imageView.setTag(null);
							} else {
								if (imageViewContent.getImageFile() == null) {
									imageView.setImageBitmap(null);
									imageView.setTag(null);
									// continue moves on to the next content, since nothing else
									// remains to apply for this image.
									continue;
								}

								String filePath = imageViewContent
										.getImageFile().getFileUri();
								String url = imageViewContent.getImageFile()
										.getUrl();

								String uri = url;

								if (!Validator.isStringValid(uri)) {
									uri = filePath;
									if (!Validator.isStringValid(uri)) {
										imageView.setImageBitmap(null);
										imageView.setTag(null);
										continue;
									}
									uri = "file://" + uri;
								}

								if (uriTag == null || !uriTag.equals(uri)) {

									imageView.setImageBitmap(null);
									imageView.setTag(uri);

									DisplayImageOptions options = null;
									// Local files use in-memory, no-disk options; network images
									// pass null options, which leaves the loader's configured
									// defaults.
									if (!imageViewContent.getImageFile()
											.isNetURI()) {
										options = ImageLoaderOptionsCreater
												.createInMemNoDisk(null);
									}

									ImageLoader
											.getInstance()
											.displayImage(
													uri,
													imageView,
													options,
													new ImageLoadingListener() {
														@Override
														public void onLoadingStarted(
																String imageUri,
																View view) {
														}

														@Override
														public void onLoadingFailed(
																String imageUri,
																View view,
																FailReason failReason) {
															failReason.getType();
															Log.e("error",
																	"image load 下载失败");
														}

														@Override
														public void onLoadingComplete(
																String imageUri,
																View view,
																Bitmap loadedImage) {

															// Forwards the loaded bitmap with the item position
															// captured when this bind started the load.
															if (simpleAdapterListeners != null
																	&& simpleAdapterListeners
																			.getBitmapDownLoadListenrInterface() != null) {
																simpleAdapterListeners
																		.getBitmapDownLoadListenrInterface()
																		.onLoadingComplete(
																				imageUri,
																				view,
																				loadedImage,
																				itemPosition);
															}

														}

														@Override
														public void onLoadingCancelled(
																String imageUri,
																View view) {

														}
													});

								}

							}
						}
					}

				} else if (rowContent instanceof EditTextContent) {

					EditTextContent editTextContent = (EditTextContent) rowContent;
					EditText editText = (EditText) findViewById(layoutId);

					// Unlike the other types, a missing EditText or Button here is skipped rather
					// than ending the bind.
					if (null != editText) {
						editText.setText(editTextContent.getText());
					}
				} else if (rowContent instanceof ButtonContent) {

					ButtonContent buttonContent = (ButtonContent) rowContent;
					Button button = (Button) findViewById(layoutId);

					if (null != button) {
						button.setText(buttonContent.getText());
						if (buttonContent.isOnClickable()) {
							button.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									if (simpleAdapterListeners != null
											&& simpleAdapterListeners
													.getClickListenrInterface() != null) {
										simpleAdapterListeners
												.getClickListenrInterface()
												.onClick(v, convertView,
														parent, itemPosition);
									}
								}
							});
						} else {
							button.setOnClickListener(null);
							button.setClickable(false);
						}
					}
				} else if (rowContent instanceof CheckBoxContent) {

					CheckBoxContent checkBoxContent = (CheckBoxContent) rowContent;
					final CheckBox checkBox = (CheckBox) findViewById(layoutId);

					// The previous row's listener goes first, so setChecked reports no change.
					checkBox.setOnCheckedChangeListener(null);
					checkBox.setChecked(checkBoxContent.isChecked());
					// When not clickable, the listener stays null, so user toggles are not
					// reported.
					if (checkBoxContent.isOnClickable()) {
						checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(CompoundButton arg0,
									boolean isChecked) {
								if (simpleAdapterListeners != null
										&& simpleAdapterListeners
												.getCheckBoxClickListenrInterface() != null) {
									simpleAdapterListeners
											.getCheckBoxClickListenrInterface()
											.onClick(arg0, convertView,
													parent, isChecked, itemPosition);
								}
							}
						});
					}

				} else if (rowContent instanceof RelativeLayoutContent) {
					RelativeLayoutContent relativeLayoutContent = (RelativeLayoutContent) rowContent;
					RelativeLayout relativeLayout = (RelativeLayout) findViewById(layoutId);

					// Layout containers take only the click setting, with the same
					// clear-and-disable step when not clickable.
					if (relativeLayoutContent.isOnClickable()) {

						relativeLayout.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (simpleAdapterListeners != null
										&& simpleAdapterListeners
												.getClickListenrInterface() != null) {
									simpleAdapterListeners
											.getClickListenrInterface()
											.onClick(v, convertView, parent,
													itemPosition);
								}
							}
						});
					} else {
						relativeLayout.setOnClickListener(null);
						relativeLayout.setClickable(false);
					}

				} else if (rowContent instanceof LinearLayoutContent) {
					LinearLayoutContent linearLayoutContent = (LinearLayoutContent) rowContent;
					LinearLayout linearLayout = (LinearLayout) findViewById(layoutId);

					if (linearLayoutContent.isOnClickable()) {

						linearLayout.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (simpleAdapterListeners != null
										&& simpleAdapterListeners
												.getClickListenrInterface() != null) {
									simpleAdapterListeners
											.getClickListenrInterface()
											.onClick(v, convertView, parent,
													itemPosition);
								}
							}
						});
					} else {
						linearLayout.setOnClickListener(null);
						linearLayout.setClickable(false);
					}

				}
			}
		}
	}
}
