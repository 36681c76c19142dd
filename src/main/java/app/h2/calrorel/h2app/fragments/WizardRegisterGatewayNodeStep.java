/*
 * A wizard step that lists gateway nodes, each row with a type icon, an editable name and a place
 * spinner. onCreateView makes sure a NodeList exists and hands that same list object to
 * NodesAdapter, which shows whatever that list holds.
 */
package app.h2.calrorel.h2app.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import app.h2.calrorel.h2app.R;
import app.h2.calrorel.h2app.utility.BosHelper;

import de.calrorel.h2.api.bos.Node;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class WizardRegisterGatewayNodeStep extends Fragment
{
	private static final String ARG_NODES = "Arg_Nodes";
	private NodeList nodes;
	private ListView nodesList;
	private NodesAdapter adapter;
	
	/**
	 * Assigns a new list object. The adapter shows the list held when onCreateView ran, so this
	 * takes effect only if called before that.
	 */
	public void setNodes(List<Pair<String,Integer>> nodesInfo)
	{
		nodes = new NodeList();
		for(Pair<String, Integer> pair : nodesInfo)
		{
			
		}
	}
	


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{
		// If setNodes was never called the list starts empty, giving an empty ListView.
		if(nodes == null)
		{
			nodes = new NodeList();
		}
		View rootView = inflater.inflate(R.layout.content_register_gateway_data, container, false);
		nodesList = (ListView) rootView.findViewById(R.id.register_gateway_nodes_list);
		adapter = new NodesAdapter(getContext(),R.layout.item_register_gateway_node,nodes);
		nodesList.setAdapter(adapter);

		return rootView;
	}


	@Override
	public void onResume()
	{
		super.onResume();
	}

	/**
	 * ArrayList subtype that serves as the adapter's backing list type.
	 */
	public static class NodeList extends ArrayList<Node>
	{
	}

	public class NodesAdapter extends ArrayAdapter<Node>
	{
		public NodesAdapter(@NonNull Context context, @LayoutRes int resource, NodeList nodes)
		{
			// ArrayAdapter keeps the given list, so getItem reads straight from the NodeList.
			super(context, resource, nodes);
		}

		@Override
		@NonNull
		public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
		{
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Recycled rows are reused, but their child views are looked up again on every call.
			if (convertView == null)
			{

				convertView = inflater.inflate(R.layout.item_register_gateway_node, parent, false);
			}

			ImageView img = (ImageView) convertView.findViewById(R.id.li_register_gateway_node_type_icon);
			EditText nameEdit = (EditText) convertView.findViewById(R.id.li_register_gateway_node_name);
			Spinner spinner = (Spinner) convertView.findViewById(R.id.li_register_gateway_node_place);
			Node node = getItem(position);
			// Both icon and name are set on every call, overwriting whatever a recycled row showed
			// before.
			img.setImageResource(BosHelper.getIconForNodeType(node.getNodeType()));
			nameEdit.setText(node.getFormattedName());

			return convertView;
		}
	}
}
